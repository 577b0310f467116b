/*
 * Checks that the Permission screen lists only User accounts of the warehouse's own company and
 * city. Each row shows the capitalised name, phone, permission and address. Each tap flips the
 * tapped user's Permission between Access and Deny, both on the server and in the row.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import com.parse.ParseUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PermissionTest extends BackendTest {

    @Test
    public void listsOnlyThisWarehousesShopkeepersAndTapsToggleAccess() throws Exception {
        String city = unique("city"), other = unique("town");
        String company = company(city, other);
        String granted = unique("shop"), waiting = unique("shop");
        user(granted, "User", company, city);
        ParseUser deny = user(waiting, "User", company, city);
        deny.put("Permission", "Deny");
        deny.save();
        // One shopkeeper from the same company in the other city and one from another company in
        // this city; neither may be listed.
        user(unique("shop"), "User", company, other);
        user(unique("shop"), "User", "Co" + unique(""), city);
        user(city, "Warehouse", company, city);
        Permission screen = start(Permission.class);
        waitFor(() -> screen.userList.getAdapter() != null);
        List<String> rows = new ArrayList<>(rows(screen.userList));
        // The two names are random, so the rows are sorted here; the screen's own order is not
        // what is compared.
        Collections.sort(rows);
        // The granted user never had Permission set in this test, yet is listed with Access.
        assertEquals(Arrays.asList(
                cap(granted) + " | Phone : 9876543210 | Permission : Access | 1 Main Road",
                cap(waiting) + " | Phone : 9876543210 | Permission : Deny | 1 Main Road"), rows);

        // Finds the waiting user's row in the screen's unsorted order, so both taps hit that user.
        int row = rows(screen.userList).get(0).startsWith(cap(waiting)) ? 0 : 1;
        tap(screen.userList, row);
        // The first tap turns Deny into Access, and the second turns it back.
        waitFor(() -> permission(waiting).equals("Access"));
        tap(screen.userList, row);
        waitFor(() -> permission(waiting).equals("Deny"));
        assertEquals(cap(waiting) + " | Phone : 9876543210 | Permission : Deny | 1 Main Road",
                rows(screen.userList).get(row));
    }

    private static String cap(String name) {
        // Upper-cases only the first character; an empty name throws
        // StringIndexOutOfBoundsException.
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    private static String permission(String username) throws Exception {
        // Reads Permission from the first user with that username.
        return ParseUser.getQuery().whereEqualTo("username", username).getFirst().getString("Permission");
    }
}
