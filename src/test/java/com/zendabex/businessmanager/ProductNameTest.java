/*
 * Drives the admin ProductName screen. It covers adding with validation and whitespace cleanup,
 * word search in any order, editing by tap and removing by long press. It also covers adding while
 * a filter is active and a refused add after the session ends. A second test types a search before
 * the products load. The static helpers search and find are reused by other screens' tests.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;

import java.util.Arrays;

public class ProductNameTest extends BackendTest {

    /** Types into the SearchView of the screen's options menu. */
    static void search(Activity screen, String text) {
        // Each call builds a fresh menu through the screen's own onCreateOptionsMenu, so whatever
        // listener that method sets on the SearchView sees the query; submit is false, so only the
        // text-change path runs.
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.Search).getActionView()).setQuery(text, false);
    }

    static ParseObject find(String company, String name) throws Exception {
        // Returns the first row in the company's class whose Products equals the name, and throws
        // if there is none.
        return ParseQuery.getQuery(company).whereEqualTo("Products", name).getFirst();
    }

    @Test
    public void addEditRemoveAndSearch() throws Exception {
        String company = company("north");
        product(company, "Red Rose", 10, "1");
        user(company, "Admin", company, null);
        ProductName screen = start(ProductName.class);
        waitFor(() -> rows(screen.productList).size() == 1);

        screen.addButton.performClick();
        // With no price entered, the add is refused; once saved, the name has its runs of spaces
        // collapsed and its ends trimmed, becoming "Red Tea Box".
        screen.nameInput.setText("  Red   Tea Box ");
        screen.actionButton.performClick();
        waitForSnackbar(screen, "Please enter Product name and Price");
        screen.priceInput.setText("20");
        screen.actionButton.performClick();
        waitFor(() -> rows(screen.productList).size() == 2);
        screen.addButton.performClick();
        screen.nameInput.setText("Blue Pen");
        screen.priceInput.setText("5");
        screen.actionButton.performClick();
        waitFor(() -> rows(screen.productList).size() == 3);
        assertEquals(20, find(company, "Red Tea Box").getInt("Price"));

        // "tea red" matches "Red Tea Box", so search words match in any order and any case.
        search(screen, "tea red");
        assertEquals(Arrays.asList("Red Tea Box | 20"), rows(screen.productList));
        search(screen, "pen");
        tap(screen.productList, 0);
        // Tapping a row switches the action button to Save for editing that product.
        assertEquals("Save", screen.actionButton.getText().toString());
        screen.priceInput.setText("7");
        screen.actionButton.performClick();
        // The filter changes before the edit is confirmed on the server, and the price still
        // reaches 7.
        search(screen, "rose");
        waitFor(() -> find(company, "Blue Pen").getInt("Price") == 7);
        // A long press on the only row left by the "rose" filter, Red Rose, switches the button to
        // Remove.
        laidOutRow(screen.productList, 0).performLongClick();
        assertEquals("Remove", screen.actionButton.getText().toString());
        screen.actionButton.performClick();
        waitFor(() -> ParseQuery.getQuery(company).whereEqualTo("Products", "Red Rose").count() == 0);
        search(screen, "");
        // After the removal, the remaining rows keep their insertion order.
        assertEquals(Arrays.asList("Red Tea Box | 20", "Blue Pen | 7"), rows(screen.productList));
        search(screen, "tea");
        screen.addButton.performClick();
        screen.nameInput.setText("Green Tea");
        screen.priceInput.setText("4");
        // Adding while "tea" is active grows the filtered list to Red Tea Box and Green Tea;
        // clearing the filter then shows the new product last.
        screen.actionButton.performClick();
        waitFor(() -> rows(screen.productList).size() == 2);
        search(screen, "");
        assertEquals(Arrays.asList("Red Tea Box | 20", "Blue Pen | 7", "Green Tea | 4"), rows(screen.productList));

        // The session ends, so the add fails.
        endSessions();
        screen.addButton.performClick();
        screen.nameInput.setText("Ink");
        screen.priceInput.setText("3");
        screen.actionButton.performClick();
        // The server's error is shown, and the list keeps its three rows.
        waitForSnackbar(screen, "Invalid session token");
        assertEquals(3, rows(screen.productList).size());
    }

    @Test
    public void searchBeforeLoad() throws Exception {
        String company = company("north");
        product(company, "Red Rose", 10, "1");
        product(company, "Blue Pen", 5, "1");
        user(company, "Admin", company, null);
        // The "pen" query is set before loading, and the loaded list is already filtered to Blue
        // Pen.
        ProductName screen = startAfter(ProductName.class, early -> search(early, "pen"));
        waitFor(() -> rows(screen.productList).size() == 1);
        assertEquals(Arrays.asList("Blue Pen | 5"), rows(screen.productList));
    }
}
