/*
 * Tests a shopkeeper's profile edit screen. It loads the phone and the company's two warehouses,
 * saves phone, address, warehouse and a new password together, and refuses a wrong current
 * password, a short or mismatched new one, an empty field, and a save the server rejects.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class EditFormTest extends BackendTest {

    /**
     * Signs up a User of a new two-city company with north as its warehouse, opens the screen, and
     * waits until both cities fill the spinner.
     */
    static EditForm open(String shop, String north, String south) throws Exception {
        user(shop, "User", company(north, south), north);
        EditForm screen = start(EditForm.class);
        waitFor(() -> screen.warehouseSpinner.getCount() == 2);
        return screen;
    }

    /**
     * Types the current password and the new one twice, then presses Save. The refusal test passes
     * both new fields empty and still gets as far as the server.
     */
    static void fill(EditForm screen, String current, String password, String again) {
        screen.currentPasswordInput.setText(current);
        screen.passwordInput.setText(password);
        screen.repasswordInput.setText(again);
        screen.btnSave(screen.passwordInput);
    }

    @Test
    public void savesProfileWarehouseAndPassword() throws Exception {
        String shop = unique("shop"), north = unique("north"), south = unique("south");
        EditForm screen = open(shop, north, south);
        assertEquals("9876543210", screen.phoneInput.getText().toString());
        // The spinner shows each city with a capital first letter, so "north4k2" appears as
        // "North4k2", and the user's own warehouse is selected.
        assertEquals("N" + north.substring(1), screen.warehouseSpinner.getSelectedItem());

        screen.phoneInput.setText("9123456789");
        screen.addressInput.setText("2 Hill Street");
        screen.warehouseSpinner.setSelection(1);
        // Mismatched new passwords give a snackbar; the matching second try reports success.
        fill(screen, PASSWORD, "newpass1", "newpass2");
        waitForSnackbar(screen, "Password Not Match");
        fill(screen, PASSWORD, "newpass1", "newpass1");
        waitForSnackbar(screen, "Updated Successfully");
        // read with the app's own session, which must be valid again once the password change is saved:
        // the server revokes the old one and answers the save with a new one
        waitFor(() -> {
            try {
                // The stored warehouse is the raw lower-case name south, not the capitalised
                // spinner text. A failed read counts as not yet, so the loop keeps trying until
                // its timeout.
                return ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId()).getString("Warehouse").equals(south);
            } catch (ParseException e) {
                return false;
            }
        });

        // Logging in with the new password proves it was saved. Phone and address hold the new
        // values, while the user row has no "Password" field.
        ParseUser.logOut();
        ParseUser user = ParseUser.logIn(shop, "newpass1");
        assertEquals(Arrays.asList("9123456789", "2 Hill Street", null),
                Arrays.asList(user.getString("Phone"), user.getString("Address"), user.getString("Password")));
    }

    @Test
    public void refusesWrongPasswordShortPasswordEmptyFieldAndARefusedSave() throws Exception {
        // The refusals are checked one after another: a wrong current password first, then a new
        // password of 3 characters.
        EditForm screen = open(unique("shop"), unique("north"), unique("south"));
        fill(screen, "wrong1", "", "");
        waitForSnackbar(screen, "Enter Correct Current Password");
        fill(screen, PASSWORD, "abc", "abc");
        waitForSnackbar(screen, "Min Password length 6 character");
        // An empty phone makes the form incomplete, even with the right current password and no
        // new one.
        screen.phoneInput.setText("");
        fill(screen, PASSWORD, "", "");
        waitForSnackbar(screen, "All Field are Require");

        // a save that the server refuses is shown as refused
        screen.phoneInput.setText("9123456789");
        // The row is locked after the screen has loaded, so the app's save reaches the server and
        // the server's refusal message is shown.
        lock(ParseUser.getCurrentUser());
        fill(screen, PASSWORD, "", "");
        waitForSnackbar(screen, "Permission denied");
    }

    /** Leaves the user's row writable by no one but the backend's master key (server/config.json). */
    private static void lock(ParseUser user) throws Exception {
        // Sends one REST PUT to the server URL taken from the app's resources, with the
        // application id and master-key headers, and replaces the user's ACL with public read
        // only; the server must answer 200.
        Application app = RuntimeEnvironment.getApplication();
        HttpURLConnection put = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + "users/" + user.getObjectId()).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_app_id));
        put.setRequestProperty("X-Parse-Master-Key", "businessmanager-master");
        put.setRequestProperty("Content-Type", "application/json");
        put.getOutputStream().write("{\"ACL\":{\"*\":{\"read\":true}}}".getBytes());
        assertEquals(200, put.getResponseCode());
    }
}
