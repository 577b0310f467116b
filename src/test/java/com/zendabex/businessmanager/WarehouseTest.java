package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;

import java.util.Arrays;

public class WarehouseTest extends BackendTest {

    @Test
    public void stockOfItsColumnAddSubtractAndPrint() throws Exception {
        String city = unique("city"), other = unique("town");
        String company = company(other, city);
        product(company, "Axle", 5, "4");
        ParseObject bolt = product(company, "Bolt", 3, "1", "7");
        ParseObject gear = addOn(company, city + "Gear", 9, "0", "3");
        addOn(company, other + "Pipe", 9, "0", "6");
        addOn(company, "new" + city + "Valve", 9, "0", "2");
        ParseObject hidden = product(company, "Cog", 2, "5", "5");
        hidden.put("View", false);
        hidden.save();
        user(city + "x", "Warehouse", "Co" + unique(""), city + "x");
        user(city, "Warehouse", company, city);
        Warehouse screen = start(Warehouse.class);
        waitFor(() -> screen.recyclerView.getAdapter() != null);
        assertEquals(Arrays.asList("Axle | 0", "Bolt | 7", "Gear | 3"), rows(screen.recyclerView));

        tap(screen.recyclerView, 1);
        screen.quantityInput.setText("9");
        screen.btnSub(screen.recyclerView);
        waitForSnackbar(screen, "Product cannot be in negative");
        screen.quantityInput.setText("5");
        screen.btnAdd(screen.recyclerView);
        waitFor(() -> stock(company, bolt).equals("12"));
        tap(screen.recyclerView, 2);
        screen.quantityInput.setText("2");
        screen.btnSub(screen.recyclerView);
        waitFor(() -> stock(company, gear).equals("1"));
        assertEquals(Arrays.asList("Axle | 0", "Bolt | 12", "Gear | 1"), rows(screen.recyclerView));

        ProductNameTest.search(screen, "bo");
        tap(screen.recyclerView, 0);
        screen.quantityInput.setText("3");
        screen.btnAdd(screen.recyclerView);
        waitFor(() -> stock(company, bolt).equals("15"));
        ProductNameTest.search(screen, "");
        tap(screen.recyclerView, 1);
        screen.quantityInput.setText("1");
        screen.btnAdd(screen.recyclerView);
        waitFor(() -> stock(company, bolt).equals("16"));
        assertEquals(Arrays.asList("Axle | 0", "Bolt | 16", "Gear | 1"), rows(screen.recyclerView));

        String text = printedPdf(screen);
        assertTrue(text, text.startsWith(city.toUpperCase() + "\nSTOCK"));
        assertTrue(text, text.endsWith("S.N. PRODUCT NAME QTY\n1 Axle 0\n2 Bolt 16\n3 Gear 1"));
    }

    private static String stock(String company, ParseObject row) throws Exception {
        return ParseQuery.getQuery(company).get(row.getObjectId()).getString("City2");
    }
}
