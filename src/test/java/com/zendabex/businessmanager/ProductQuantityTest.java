/*
 * Checks the shopkeeper stock screen for the warehouse passed in the intent. It lists visible
 * products and that warehouse's add-ons, with their prefix removed, as "name | stock". Picking a
 * row and typing a quantity shows the price, and submitting writes a Transaction. The orderPlace
 * menu item then shows the ordered quantities instead. row saves a product and then sets AddOn and
 * View, and sorted compares lists without relying on the screen's order.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProductQuantityTest extends BackendTest {

    static void row(String company, String products, String addOn, int price, String stock, boolean view) throws Exception {
        ParseObject row = product(company, products, price, "1", stock);
        // The row is saved again after AddOn and View are set, so both reach the server.
        if (addOn != null) row.put("AddOn", addOn);
        row.put("View", view);
        row.save();
    }

    static List<String> sorted(List<String> rows) {
        List<String> copy = new ArrayList<>(rows);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void stockPriceOrderAndOrders() throws Exception {
        String north = unique("north"), south = unique("south"), shop = unique("shop");
        String company = company(north, south);
        // Bolt is shown, Axle is hidden by View false, the south add-on shows as "Washer", and the
        // north add-on is left out.
        row(company, "Bolt", null, 5, "20", true);
        row(company, "Axle", null, 9, "6", false);
        row(company, "null", south + "Washer", 3, "4", true);
        row(company, "null", north + "Clip", 2, "7", true);
        user(shop, "User", company, south);
        ProductQuantity screen = start(ProductQuantity.class, new Intent().putExtra("warehouse", south));
        waitFor(() -> rows(screen.stockList).size() == 2);
        assertEquals(Arrays.asList("Bolt | 20", "Washer | 4"), sorted(rows(screen.stockList)));

        // Finds the Washer's position so the taps work in either order; with two rows, 1 - washer
        // is Bolt.
        int washer = rows(screen.stockList).indexOf("Washer | 4");
        tap(screen.stockList, washer);
        waitFor(() -> screen.unitPrice[0] == 3);
        screen.btnSub(screen.quantityInput);
        // Submitting with an empty quantity is refused.
        waitForSnackbar(screen, "Please Enter Value");
        screen.quantityInput.setText("2");
        // The price follows the typed text without a submit: 3 × 2 gives "Rs 6", and later 5 × 3
        // gives "Rs 15".
        assertEquals("Rs 6", screen.priceText.getText().toString());
        screen.btnSub(screen.quantityInput);
        tap(screen.stockList, 1 - washer);
        waitFor(() -> screen.unitPrice[0] == 5);
        screen.quantityInput.setText("3");
        assertEquals("Rs 15", screen.priceText.getText().toString());
        screen.btnSub(screen.quantityInput);
        // Two submits give two Transaction rows addressed To the shop user.
        waitFor(() -> ParseQuery.getQuery("Transaction").whereEqualTo("To", shop).count() == 2);
        ParseObject order = ParseQuery.getQuery("Transaction").whereEqualTo("To", shop)
                .whereEqualTo("Product", "Washer").getFirst();
        // The Washer transaction records the warehouse in From and the quantity 2.
        assertEquals(Arrays.asList(south, 2), Arrays.asList(order.getString("From"), order.getInt("Quantity")));

        shadowOf(screen).clickMenuItem(R.id.orderPlace);
        // After orderPlace the rows show the ordered 3 Bolts and 2 Washers rather than the stock.
        waitFor(() -> sorted(rows(screen.stockList)).equals(Arrays.asList("Bolt | 3", "Washer | 2")));
    }
}
