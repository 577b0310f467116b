/*
 * A plain holder of seven strings, filled once in the constructor and read through getters.
 * Permission reuses it for shopkeepers: quantity holds the phone and price holds the permission
 * value.
 */
package com.zendabex.businessmanager;

public class Model_Order {
    String name;
    String productname;
    String quantity;
    String price;
    String phone;
    String address;
    String date;

    /**
     * No value is checked or converted, and the screens pass "" for fields they don't show.
     */
    public Model_Order(String name, String productname, String quantity, String price, String phone, String address, String date) {
        this.name = name;
        this.productname = productname;
        this.quantity = quantity;
        this.price = price;
        this.phone = phone;
        this.address = address;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getProductname() {
        return productname;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice() {
        return price;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getDate() {
        return date;
    }
}
