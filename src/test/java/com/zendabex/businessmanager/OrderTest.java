/*
 * Runs the order flow against the backend. It covers createOrder's product search, then its cart:
 * adding and refusing lines, a quantity submitted early, and the total. It then covers the name
 * check before placing and the saved Order row, and the Order screen listing two orders newest
 * first with its add button. The last part uses a company whose warehouse user has no city, so no
 * product list ever gets an adapter. addToCart waits for the tapped row's unit price before it
 * submits a quantity.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class OrderTest extends BackendTest {

    @Test
    public void cartPlacesOrderAndOrderListsItNewestFirst() throws Exception {
        String city = unique("city");
        String company = company(unique("town"), city);
        product(company, "Axle", 5, "1", "10");
        product(company, "Bolt", 3, "2", "8");
        addOn(company, city + "Gear", 4, "0", "6");
        // A second warehouse user whose name begins with the same city text but belongs to another
        // company; the product and order rows below show nothing of it.
        user(city + "x", "Warehouse", "Co" + unique(""), city + "x");
        user(city, "Warehouse", company, city);
        // An order saved straight to the server before the new one, so the Order screen has two
        // rows and this one must come second.
        ParseObject older = new ParseObject("Order");
        older.put("Warehouse", city);
        older.put("Company", company);
        older.put("Username", "ravi");
        older.put("Phone", "");
        older.put("Address", "9 Old Lane");
        older.save();

        // The search is typed before the screen has loaded its products, so the filter must still
        // work once they arrive.
        createOrder screen = startAfter(createOrder.class, early -> ProductNameTest.search(early, "a"));
        waitFor(() -> screen.productAdapter != null);
        ProductNameTest.search(screen, "xl");
        waitFor(() -> screen.productList.getAdapter() != null);
        assertEquals(Arrays.asList("Axle | 10"), rows(screen.productList));
        ProductNameTest.search(screen, "");
        // The add-on was saved as city + "Gear" but is listed as "Gear": the warehouse prefix is
        // stripped from the shown name.
        assertEquals(Arrays.asList("Axle | 10", "Bolt | 8", "Gear | 6"), rows(screen.productList));
        screen.floatingButton.performClick();
        waitForSnackbar(screen, "Cart is Empty!");
        // Of the quantities 9, 2, 1 and 6, only 2 and 1 end up in the cart: it later shows Bolt at
        // 3, against the 8 in stock listed above.
        addToCart(screen, 1, 3, "9");
        addToCart(screen, 1, 3, "2");
        addToCart(screen, 1, 3, "1");
        addToCart(screen, 1, 3, "6");
        // This Gear submit does not wait for Gear's unit price, and the cart later shows Gear at
        // 5, so this 1 does not count.
        tap(screen.productList, 2);
        screen.quantityInput.setText("1");
        screen.btnSub(screen.productList);
        addToCart(screen, 2, 4, "5");
        // Cart rows give quantities, and the total is 3 × 3 + 5 × 4 = 29.
        assertEquals(Arrays.asList("Bolt | 3", "Gear | 5", "Total | Rs.29"), rows(screen.cartList));
        screen.floatingButton.performClick();
        screen.addressInput.setText("2 Hill St");
        screen.Cart(screen.cartList);
        // An address alone is refused until a name is entered.
        waitForSnackbar(screen, "Please Enter Name");
        screen.nameInput.setText("asha");
        screen.Cart(screen.cartList);
        waitForSnackbar(screen, "Order Place Successfully");
        // The saved PriceList holds the unit prices 3 and 4, not the line totals.
        ParseObject placed = ParseQuery.getQuery("Order").whereEqualTo("Warehouse", city)
                .whereEqualTo("Username", "asha").getFirst();
        assertEquals(company, placed.getString("Company"));
        assertEquals(Arrays.asList("Bolt", "Gear"), placed.getList("ProductList"));
        assertEquals(Arrays.asList(3, 5), placed.getList("QuantityList"));
        assertEquals(Arrays.asList(3, 4), placed.getList("PriceList"));

        Order orders = start(Order.class);
        waitFor(() -> orders.orderList.getAdapter() != null);
        List<String> rows = rows(orders.orderList);
        assertEquals(2, rows.size());
        // Names are capitalised, and an empty phone shows as "Phone No.".
        assertTrue(rows.get(0), rows.get(0).startsWith("Asha | Phone No. | 2 Hill St | Date : "));
        assertTrue(rows.get(1), rows.get(1).startsWith("Ravi | Phone No. | 9 Old Lane"));
        orders.addButton.performClick();
        assertStarts(createOrder.class);

        // A company that has only a product row, with a warehouse user who has no city: once the
        // progress bar hides, the list is left without an adapter.
        String bare = "Co" + unique("");
        product(bare, "Axle", 5, "1");
        user(unique("city"), "Warehouse", bare, null);
        createOrder none = start(createOrder.class);
        waitFor(() -> none.productAdapter != null && none.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals(null, none.productList.getAdapter());
    }

    private static void addToCart(createOrder screen, int row, int price, String quantity) {
        tap(screen.productList, row);
        // Waiting until unitPrice[0] holds this row's price ensures the tap's load has finished
        // before the quantity goes in.
        waitFor(() -> screen.unitPrice[0] == price);
        screen.quantityInput.setText(quantity);
        screen.btnSub(screen.productList);
    }
}
