/*
 * Drives the admin home screen against the live backend. An admin whose service date is past is
 * blocked from every tool and is sent to the Service screen, which shows the expiry date, but can
 * still use the Profile and Logout menu items. The Stock button shows when City1 equals the
 * lower-cased company name, as the first test sets up, and is hidden when City1 names another
 * warehouse.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

public class AdminChooserTest extends BackendTest {

    /**
     * Rewrites City1 on the company's "City" row, the row company() creates, and saves it on the
     * server.
     */
    static void cityRow(String company, String city1) throws Exception {
        ParseObject row = ParseQuery.getQuery(company).whereEqualTo("Products", "City").getFirst();
        row.put("City1", city1);
        row.save();
    }

    @Test
    public void expiredAdminIsGatedAndOpensServiceWhichShowsExpiry() throws Exception {
        String company = company("x", "north");
        // Setting City1 to the admin's own name in lower case is what lets the Stock button become
        // visible below.
        cityRow(company, company.toLowerCase());
        user(company, "Admin", company, null);
        AdminChooser screen = start(AdminChooser.class);
        // The screen starts the Service screen on its own at launch; its intent is kept so that
        // screen can be opened later.
        Intent service = started();
        assertEquals(Service.class.getName(), service.getComponent().getClassName());
        waitFor(() -> screen.stockButton.getVisibility() == View.VISIBLE);

        // Each tool button is tapped with the service expired, and the result must be the snackbar
        // with no other screen started.
        screen.btnProduct(null);
        screen.btnStock(null);
        screen.btnCity(null);
        screen.btnSell(null);
        screen.btnNotify(null);
        waitForSnackbar(screen, "Service Expired!");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Service info = start(Service.class, service);
        // The expected text carries PAST in dd-MMM-yyyy form.
        String date = new SimpleDateFormat("dd-MMM-yyyy").format(PAST);
        waitFor(() -> ("Service Expired on " + date).equals(info.serviceText.getText().toString()));

        shadowOf(screen).clickMenuItem(R.id.Profile_menu);
        assertStarts(EditForm.class);
        shadowOf(screen).clickMenuItem(R.id.Logout_menu);
        assertStarts(LoginHeader.class);
        // Logout clears the Parse current user as well as opening the login header.
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void stockHiddenWhenCityOneIsAnotherWarehouse() throws Exception {
        String company = company("north");
        user(company, "Admin", company, null);
        // The screen is only created, not started or resumed. The button is forced visible first,
        // so the wait proves that the screen itself hides it.
        AdminChooser screen = Robolectric.buildActivity(AdminChooser.class).create().get();
        screen.stockButton.setVisibility(View.VISIBLE);
        waitFor(() -> screen.stockButton.getVisibility() == View.GONE);
    }
}
