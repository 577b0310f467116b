/*
 * Holds a product name and a quantity as strings, set by the constructor and read through getters.
 */
package com.zendabex.businessmanager;

public class Model {
    String productName;
    String quantity;

    public String getProductName(){

        return productName;
    }
    public String getQunatity(){

        return quantity;
    }
    public Model(String pname, String qun){
        this.productName = pname;
        this.quantity = qun;

    }
}
