/*
 * Checks WarehouseList, which lists the company's cities from its "City" row. A name already used
 * as a username is refused, in any case. Each new city goes, lower-cased, into the next CityN
 * column, with "0" written into that column on the product rows. Tapping a city starts the next
 * screen with it in the "warehouse" extra. The second test starts from a City row whose City1
 * holds the company name and also covers an empty name, a failed save and ended sessions. add
 * types a name and submits it.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.parse.ParseACL;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;

import java.util.Arrays;

public class WarehouseListTest extends BackendTest {

    @Test
    public void listAddRefuseAndOpen() throws Exception {
        String north = unique("north"), south = unique("south"), east = unique("east"), west = unique("west");
        String company = company(north, south);
        ParseObject bolt = product(company, "Bolt", 5, "1", "2");
        String taken = unique("shop");
        user(taken, "User", company, north);
        user(company, "Admin", company, null);
        WarehouseList screen = start(WarehouseList.class, new Intent().putExtra("Fab", true));
        waitFor(() -> screen.cityListView.getCount() == 2);
        // Cities are shown with a capital first letter.
        assertEquals("S" + south.substring(1), screen.cities.get(1));

        screen.addCityButton.performClick();
        // Points the screen's field at the view with id txtCityName before the name is typed.
        screen.cityNameInput = screen.findViewById(R.id.txtCityName);
        // An existing username in upper case is still refused, so the check ignores case.
        screen.cityNameInput.setText(taken.toUpperCase());
        screen.btnCityName(screen.cityNameInput);
        waitForSnackbar(screen, "Name already Register, Try something else!");
        // A capitalised name is stored lower-case: City3 holds east itself.
        screen.cityNameInput.setText("E" + east.substring(1));
        screen.btnCityName(screen.cityNameInput);
        waitFor(() -> screen.cityListView.getCount() == 3);
        screen.addCityButton.performClick();
        screen.cityNameInput.setText(west);
        screen.btnCityName(screen.cityNameInput);
        waitFor(() -> screen.cityListView.getCount() == 4);
        // The fourth city's column is filled with "0" on existing products, and so is City3.
        waitFor(() -> "0".equals(bolt.fetch().getString("City4")));
        ParseObject city = ParseQuery.getQuery(company).whereEqualTo("Products", "City").getFirst();
        assertEquals(Arrays.asList(east, west, "0"),
                Arrays.asList(city.getString("City3"), city.getString("City4"), bolt.getString("City3")));

        // Position 1 opens the screen for south.
        screen.cityListView.performItemClick(null, 1, 0);
        assertEquals(south, started().getStringExtra("warehouse"));
    }

    private static WarehouseList add(WarehouseList screen, String name) {
        screen.cityNameInput = screen.findViewById(R.id.txtCityName);
        screen.cityNameInput.setText(name);
        screen.btnCityName(screen.cityNameInput);
        return screen;
    }

    @Test
    public void firstCitiesEmptyNameFailedSaveAndRevokedSession() throws Exception {
        String east = unique("east"), west = unique("west"), north = unique("north");
        String company = company();
        // company() with no cities still leaves a City row here; City1 is then set to the company
        // name.
        ParseObject city = ParseQuery.getQuery(company).whereEqualTo("Products", "City").getFirst();
        city.put("City1", company);
        city.save();
        user(company, "Admin", company, null);
        WarehouseList screen = start(WarehouseList.class, new Intent().putExtra("Fab", true));
        // With City1 holding the company name, the screen counts the list as empty, and the first
        // added city takes City1.
        waitFor(() -> screen.cityListEmpty == 1);
        waitForSnackbar(add(screen, ""), "Please Enter Value");
        add(screen, east);
        waitFor(() -> screen.cityListView.getCount() == 1);
        add(screen, west);
        waitFor(() -> screen.cityListView.getCount() == 2);
        city.fetch();
        assertEquals(Arrays.asList(east, west), Arrays.asList(city.getString("City1"), city.getString("City2")));

        // A product row with only public read access makes the next add fail with the server's
        // message, and the list keeps its two cities.
        ParseObject locked = product(company, "Bolt", 5);
        ParseACL readOnly = new ParseACL();
        readOnly.setPublicReadAccess(true);
        locked.setACL(readOnly);
        locked.save();
        waitForSnackbar(add(screen, north), "Object not found.");
        assertEquals(2, screen.cityListView.getCount());

        user(unique("co"), "Admin", company, null);
        endSessions();
        // After a new admin login, the sessions end, and a freshly started screen shows the
        // connection snackbar.
        waitForSnackbar(start(WarehouseList.class), "Check your Internet Connection!");
    }
}
