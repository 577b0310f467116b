/*
 * Checks the admin selling flow. SellingWarehouse lists the company's cities capitalised and
 * starts selling with the tapped one in the "warehouse" extra. selling lists that warehouse's
 * Incomplete orders newest first and shows a tapped order's cart with its total. A back press
 * followed by a second tap does not double the cart lines. The Complete and Incomplete menu items
 * switch which orders are listed. order writes an Order whose product, quantity and price lists
 * are parallel by index.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.parse.ParseObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;

public class SellingTest extends BackendTest {

    static ParseObject order(String company, String warehouse, String name, String phone, String status,
                      Integer[] quantities, Integer[] prices, String... products) throws Exception {
        ParseObject o = new ParseObject("Order");
        o.put("Warehouse", warehouse);
        o.put("Company", company);
        o.put("Username", name);
        o.put("Address", name + " Road");
        o.put("Phone", phone);
        o.put("Status", status);
        o.put("ProductList", Arrays.asList(products));
        o.put("QuantityList", Arrays.asList(quantities));
        o.put("PriceList", Arrays.asList(prices));
        // Gives DispatchList one 0 for each product, matching the other lists' length.
        o.put("DispatchList", java.util.Collections.nCopies(products.length, 0));
        o.save();
        return o;
    }

    @Test
    public void warehouseTapListsItsOrdersAndCartWithTotal() throws Exception {
        String company = company("north", "south");
        user(company, "Admin", company, null);
        Integer[] one = {1};
        // Ravi and Meena are Incomplete in south, Kiran is Complete in south, and Asha is in
        // north, so she never appears.
        ParseObject ravi = order(company, "south", "ravi", "+919876500001", "Incomplete", new Integer[]{2, 1}, new Integer[]{50, 30}, "Soap", "Rice");
        order(company, "south", "meena", "", "Incomplete", one, new Integer[]{40}, "Oil");
        order(company, "south", "kiran", "9876500003", "Complete", one, one, "Salt");
        order(company, "north", "asha", "9876500004", "Incomplete", one, one, "Salt");

        SellingWarehouse cities = start(SellingWarehouse.class);
        waitFor(() -> cities.cityListView.getAdapter() != null);
        assertEquals(Arrays.asList("North", "South"), cities.cities);
        // Position 1 is "South", and the extra carries the stored lower-case "south".
        cities.cityListView.performItemClick(null, 1, 1);
        Intent intent = started();
        assertEquals(selling.class.getName(), intent.getComponent().getClassName());
        assertEquals("south", intent.getStringExtra("warehouse"));

        selling screen = start(selling.class, intent);
        // Builds the date suffix from Ravi's createdAt in dd-MMM form, and expects it on Meena's
        // row as well.
        String day = " | Date : " + new SimpleDateFormat("dd-MMM").format(ravi.getCreatedAt());
        // Meena, saved after Ravi, comes first; her empty phone shows "Phone No.", and
        // "+919876500001" is shown without the +91 prefix as 9876500001.
        waitFor(() -> rows(screen.sellingList).equals(Arrays.asList(
                "Meena | Phone No. | meena Road" + day, "Ravi | 9876500001 | ravi Road" + day)));
        tap(screen.sellingList, 1);
        assertEquals(View.VISIBLE, screen.cartLayout.getVisibility());
        // Total is 2 × 50 + 1 × 30 = 130.
        assertEquals(Arrays.asList("Soap | 2", "Rice | 1", "Total | Rs.130"), rows(screen.cartList));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(screen.sellingList, 1);
        // After the back key and a second tap, the cart still has three lines, not six.
        assertEquals(Arrays.asList("Soap | 2", "Rice | 1", "Total | Rs.130"), rows(screen.cartList));

        shadowOf(screen).clickMenuItem(R.id.Complete);
        waitFor(() -> rows(screen.sellingList).equals(Arrays.asList("Kiran | 9876500003 | kiran Road" + day)));
        shadowOf(screen).clickMenuItem(R.id.Incomplete);
        // Switching back to Incomplete restores Meena and Ravi.
        waitFor(() -> rows(screen.sellingList).size() == 2);
    }
}
