/*
 * Checks that PriceList shows "name | price" rows sorted by name, leaving out the row whose
 * product is "null" and which has an AddOn set.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import com.parse.ParseObject;

import org.junit.Test;

import java.util.Arrays;

public class PriceListTest extends BackendTest {

    @Test
    public void listsProductsWithPricesSortedWithoutCityAndAddOnRows() throws Exception {
        String city = unique("city");
        String company = company(city);
        product(company, "Bolt", 5, "1");
        product(company, "Axle", 12, "2");
        // This add-on row has price 9 but must not appear among the listed rows.
        ParseObject addOn = product(company, "null", 9, "3");
        addOn.put("AddOn", city + "Gear");
        addOn.save();
        user(city, "Warehouse", company, city);
        PriceList screen = start(PriceList.class);
        waitFor(() -> screen.priceList.getAdapter() != null);
        // Axle comes before Bolt although Bolt was saved first.
        assertEquals(Arrays.asList("Axle | 12", "Bolt | 5"), rows(screen.priceList));
    }
}
