/*
 * Exercises the admin stock screen against the live backend. The screen lists product rows with
 * their first-city stock, adds or subtracts an entered amount on a tapped row, filters by name,
 * prints the list to a PDF, and reports a failed reload. Each change is checked both on the server
 * row and in the list.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.parse.ParseObject;

import org.junit.Test;

import java.util.Arrays;

public class AdminStockTest extends BackendTest {

    @Test
    public void addSubtractSearchAndPrint() throws Exception {
        String company = company("north");
        ParseObject bolt = product(company, "Bolt", 5, "5");
        ParseObject nut = product(company, "Nut", 2, "3");
        addOn(company, "northValve", 4, "6");
        ParseObject hidden = product(company, "Axle", 1, "4");
        hidden.put("View", false);
        hidden.save();
        user(company, "Admin", company, null);
        AdminStock screen = start(AdminStock.class);
        // Of the four rows, the add-on row and the one with View false stay out, so only Bolt and
        // Nut show.
        waitFor(() -> rows(screen.recyclerView).size() == 2);

        // Tapping row 0 selects Bolt, and Add with an empty input only shows a snackbar.
        tap(screen.recyclerView, 0);
        screen.btnAdd(screen.warehouseInput);
        waitForSnackbar(screen, "Please Enter Value");
        screen.warehouseInput.setText("4");
        screen.btnAdd(screen.warehouseInput);
        // 5 + 4 = 9 is stored as text in City1 on the server and shown as "Bolt | 9".
        waitFor(() -> "9".equals(bolt.fetch().getString("City1")));
        waitFor(() -> rows(screen.recyclerView).get(0).equals("Bolt | 9"));
        tap(screen.recyclerView, 0);
        screen.warehouseInput.setText("10");
        // Taking 10 from 9 would go below zero and is refused; 9 − 2 = 7 is then saved.
        screen.btnSub(screen.warehouseInput);
        waitForSnackbar(screen, "Product cannot be in negative");
        screen.warehouseInput.setText("2");
        screen.btnSub(screen.warehouseInput);
        waitFor(() -> "7".equals(bolt.fetch().getString("City1")));
        waitFor(() -> rows(screen.recyclerView).get(0).equals("Bolt | 7"));
        assertEquals(Arrays.asList("Bolt | 7", "Nut | 3"), rows(screen.recyclerView));

        // Searching "nu" leaves only Nut, so position 0 now means Nut and 3 + 1 = 4. Clearing the
        // search brings both rows back, with the new value.
        ProductNameTest.search(screen, "nu");
        assertEquals(Arrays.asList("Nut | 3"), rows(screen.recyclerView));
        tap(screen.recyclerView, 0);
        screen.warehouseInput.setText("1");
        screen.btnAdd(screen.warehouseInput);
        waitFor(() -> "4".equals(nut.fetch().getString("City1")));
        waitFor(() -> rows(screen.recyclerView).get(0).equals("Nut | 4"));
        ProductNameTest.search(screen, "");
        assertEquals(Arrays.asList("Bolt | 7", "Nut | 4"), rows(screen.recyclerView));
        // The printed page ends with numbered rows of position, name and stock.
        String text = printedPdf(screen);
        assertTrue(text, text.endsWith("1 Bolt 7\n2 Nut 4"));

        // Another device changes the stock after the row is clicked.
        tap(screen.recyclerView, 0);
        // The server value becomes 10 after the tap, and adding 2 gives 12, not 9, so the addition
        // starts from the server's current value, not the one shown when the row was tapped.
        bolt.put("City1", "10");
        bolt.save();
        screen.warehouseInput.setText("2");
        screen.btnAdd(screen.warehouseInput);
        waitFor(() -> rows(screen.recyclerView).get(0).equals("Bolt | 12"));
        assertEquals("12", bolt.fetch().getString("City1"));
        tap(screen.recyclerView, 0);
        // In the same way, the server drops to 1, subtracting 2 is refused, and the stored value
        // stays 1.
        bolt.put("City1", "1");
        bolt.save();
        screen.warehouseInput.setText("2");
        screen.btnSub(screen.warehouseInput);
        waitForSnackbar(screen, "Product cannot be in negative");
        assertEquals("1", bolt.fetch().getString("City1"));
    }

    @Test
    public void searchBeforeLoadAndFailedReload() throws Exception {
        String company = company("north");
        product(company, "Bolt", 5, "5");
        product(company, "Nut", 2, "3");
        user(company, "Admin", company, null);
        // The search is typed after create but before start, while the first lookup is still
        // pending. When the rows arrive the filter already applies, leaving one row.
        AdminStock screen = startAfter(AdminStock.class, early -> ProductNameTest.search(early, "nu"));
        waitFor(() -> rows(screen.recyclerView).size() == 1);
        assertEquals(Arrays.asList("Nut | 3"), rows(screen.recyclerView));
        ProductNameTest.search(screen, "");
        assertEquals(Arrays.asList("Bolt | 5", "Nut | 3"), rows(screen.recyclerView));

        // The session ends, so the reload fails.
        endSessions();
        // After endSessions the reload's query fails, and the snackbar shows the server's error
        // text. The progress bar must be hidden again after the failure.
        screen.update();
        waitForSnackbar(screen, "Invalid session token");
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
    }
}
