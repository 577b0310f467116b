package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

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
        assertEquals("S" + south.substring(1), screen.cities.get(1));

        screen.addCityButton.performClick();
        screen.cityNameInput = screen.findViewById(R.id.txtCityName);
        screen.cityNameInput.setText(taken.toUpperCase());
        screen.btnCityName(screen.cityNameInput);
        waitForSnackbar(screen, "Name already Register, Try something else!");
        screen.cityNameInput.setText("E" + east.substring(1));
        screen.btnCityName(screen.cityNameInput);
        waitFor(() -> screen.cityListView.getCount() == 3);
        screen.addCityButton.performClick();
        screen.cityNameInput.setText(west);
        screen.btnCityName(screen.cityNameInput);
        waitFor(() -> screen.cityListView.getCount() == 4);
        waitFor(() -> "0".equals(bolt.fetch().getString("City4")));
        ParseObject city = ParseQuery.getQuery(company).whereEqualTo("Products", "City").getFirst();
        assertEquals(Arrays.asList(east, west, "0"),
                Arrays.asList(city.getString("City3"), city.getString("City4"), bolt.getString("City3")));

        screen.cityListView.performItemClick(null, 1, 0);
        assertEquals(south, started().getStringExtra("warehouse"));
    }
}
