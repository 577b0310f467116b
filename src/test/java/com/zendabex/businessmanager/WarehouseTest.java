/*
 * Checks the warehouse stock screen. It lists visible products plus this city's add-ons with stock
 * from the city's column. It adds and subtracts stock, refusing a negative result, works while
 * filtered, and prints a PDF list. The second test covers a city missing from the City row, taps
 * before loading, saves refused by the server and companies that yield no list. waitLong repeats
 * waitFor until a 45-second deadline, and stock reads City2.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class WarehouseTest extends BackendTest {

    @Test
    public void stockOfItsColumnAddSubtractAndPrint() throws Exception {
        String city = unique("city"), other = unique("town");
        // The city is the company's second, so its stock lives in City2, which stock() reads.
        String company = company(other, city);
        // A product given no stock value is listed with 0.
        product(company, "Axle", 5, "4");
        ParseObject bolt = product(company, "Bolt", 3, "1", "7");
        ParseObject gear = addOn(company, city + "Gear", 9, "0", "3");
        // The other city's Pipe and the Valve, whose name only contains the city after "new", are
        // both left out.
        addOn(company, other + "Pipe", 9, "0", "6");
        addOn(company, "new" + city + "Valve", 9, "0", "2");
        ParseObject hidden = product(company, "Cog", 2, "5", "5");
        hidden.put("View", false);
        hidden.save();
        // A warehouse in another company whose name starts with the city text; none of its data
        // shows.
        user(city + "x", "Warehouse", "Co" + unique(""), city + "x");
        user(city, "Warehouse", company, city);
        Warehouse screen = start(Warehouse.class);
        waitFor(() -> screen.recyclerView.getAdapter() != null);
        assertEquals(Arrays.asList("Axle | 0", "Bolt | 7", "Gear | 3"), rows(screen.recyclerView));

        tap(screen.recyclerView, 1);
        screen.quantityInput.setText("9");
        screen.btnSub(screen.recyclerView);
        // 7 − 9 would be negative, so it is refused and Bolt stays at 7.
        waitForSnackbar(screen, "Product cannot be in negative");
        screen.quantityInput.setText("5");
        // 7 + 5 = 12.
        screen.btnAdd(screen.recyclerView);
        waitFor(() -> stock(company, bolt).equals("12"));
        tap(screen.recyclerView, 2);
        screen.quantityInput.setText("2");
        // Gear 3 − 2 = 1.
        screen.btnSub(screen.recyclerView);
        waitFor(() -> stock(company, gear).equals("1"));
        assertEquals(Arrays.asList("Axle | 0", "Bolt | 12", "Gear | 1"), rows(screen.recyclerView));

        ProductNameTest.search(screen, "bo");
        // Under the "bo" filter, row 0 is Bolt, and 12 + 3 = 15.
        tap(screen.recyclerView, 0);
        screen.quantityInput.setText("3");
        screen.btnAdd(screen.recyclerView);
        waitFor(() -> stock(company, bolt).equals("15"));
        ProductNameTest.search(screen, "");
        // With the filter cleared, row 1 is Bolt again, and 15 + 1 = 16.
        tap(screen.recyclerView, 1);
        screen.quantityInput.setText("1");
        screen.btnAdd(screen.recyclerView);
        waitFor(() -> stock(company, bolt).equals("16"));
        assertEquals(Arrays.asList("Axle | 0", "Bolt | 16", "Gear | 1"), rows(screen.recyclerView));

        String text = printedPdf(screen);
        // The PDF text starts with the city in upper case and "STOCK", and ends with a numbered
        // name and quantity table.
        assertTrue(text, text.startsWith(city.toUpperCase() + "\nSTOCK"));
        assertTrue(text, text.endsWith("S.N. PRODUCT NAME QTY\n1 Axle 0\n2 Bolt 16\n3 Gear 1"));
    }

    @Test
    public void cityMissingFromCityRowFailedSaveAndEarlyTaps() throws Exception {
        // The City row holds only north, so the user's city is not in it.
        String company = company("north");
        product(company, "Axle", 5, "4");
        ParseObject bolt = product(company, "Bolt", 3, "1");
        ParseObject dial = product(company, "Dial", 2, "1");
        ParseACL readOnly = new ParseACL();
        readOnly.setPublicReadAccess(true);
        dial.setACL(readOnly);
        dial.save();
        String city = unique("city");
        user(city, "Warehouse", company, city);
        // The print menu and a search both happen before loading; the screen must survive them and
        // then apply later searches.
        Warehouse screen = startAfter(Warehouse.class, early -> {
            shadowOf(early).clickMenuItem(R.id.print);
            ProductNameTest.search(early, "a");
        });
        waitFor(() -> screen.adapter != null);
        // Only Bolt contains "o", and with its city missing from the City row its stock shows 0.
        ProductNameTest.search(screen, "o");
        waitFor(() -> screen.recyclerView.getAdapter() != null);
        assertEquals(Arrays.asList("Bolt | 0"), rows(screen.recyclerView));

        tap(screen.recyclerView, 0);
        screen.quantityInput.setText("5");
        screen.btnAdd(screen.recyclerView);
        waitForSnackbar(screen, "Save");
        // Despite the missing city, the save reports success, and a reload via update() shows Bolt
        // at 5.
        screen.update();
        waitFor(() -> screen.progressBar.getVisibility() == View.INVISIBLE);
        assertEquals(Arrays.asList("Bolt | 5"), rows(screen.recyclerView));

        ProductNameTest.search(screen, "");
        // Row 2 is the read-only Dial, so the server refuses the write.
        tap(screen.recyclerView, 2);
        screen.quantityInput.setText("1");
        screen.btnAdd(screen.recyclerView);
        waitForSnackbar(screen, "Object not found.");
        // The row is renamed on the server while the screen still lists Bolt; the following add
        // reuses the typed "1" and ends in the server's internal error.
        bolt.put("Products", "Nut");
        bolt.save();
        tap(screen.recyclerView, 1);
        screen.btnAdd(screen.recyclerView);
        waitLong(() -> "An internal server error occurred".equals(snackbar(screen)));
        // Neither failed save changes the listed stock.
        assertEquals(Arrays.asList("Axle | 0", "Bolt | 5", "Dial | 0"), rows(screen.recyclerView));

        String bare = "Co" + unique("");
        // The second company gets a City row holding the city, while the first has none; in both
        // cases loading ends with no adapter.
        product(bare, "City", 0, city);
        for (String broken : new String[] {"Co" + unique(""), bare}) {
            product(broken, "Axle", 5, "1");
            user(unique("u"), "Warehouse", broken, city);
            Warehouse none = start(Warehouse.class);
            waitLong(() -> none.adapter != null && none.progressBar.getVisibility() == View.INVISIBLE);
            assertEquals(null, none.recyclerView.getAdapter());
        }
    }

    /** The SDK retries a server's internal error for up to about 30 seconds before it reports it. */
    private static void waitLong(Callable<Boolean> condition) {
        // The deadline is 45 seconds, longer than the SDK's retry time noted above.
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            try {
                waitFor(condition);
                return;
            } catch (AssertionError e) {
                // waitFor failing with AssertionError is retried until the deadline passes, and
                // then the last error is rethrown.
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    private static String stock(String company, ParseObject row) throws Exception {
        // Fetches the row by objectId and returns its City2 stock as a string.
        return ParseQuery.getQuery(company).get(row.getObjectId()).getString("City2");
    }
}
