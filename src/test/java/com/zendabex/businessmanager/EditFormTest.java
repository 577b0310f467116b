package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.Arrays;

public class EditFormTest extends BackendTest {

    static EditForm open(String shop, String north, String south) throws Exception {
        user(shop, "User", company(north, south), north);
        EditForm screen = start(EditForm.class);
        waitFor(() -> screen.warehouseSpinner.getCount() == 2);
        return screen;
    }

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
        assertEquals("N" + north.substring(1), screen.warehouseSpinner.getSelectedItem());

        screen.phoneInput.setText("9123456789");
        screen.addressInput.setText("2 Hill Street");
        screen.warehouseSpinner.setSelection(1);
        fill(screen, PASSWORD, "newpass1", "newpass2");
        waitForSnackbar(screen, "Password Not Match");
        fill(screen, PASSWORD, "newpass1", "newpass1");
        waitForSnackbar(screen, "Updated Successfully");
        // read with the app's own session, which must be valid again once the password change is saved:
        // the server revokes the old one and answers the save with a new one
        waitFor(() -> {
            try {
                return ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId()).getString("Warehouse").equals(south);
            } catch (ParseException e) {
                return false;
            }
        });

        ParseUser.logOut();
        ParseUser user = ParseUser.logIn(shop, "newpass1");
        assertEquals(Arrays.asList("9123456789", "2 Hill Street", "newpass1"),
                Arrays.asList(user.getString("Phone"), user.getString("Address"), user.getString("Password")));
    }

    @Test
    public void refusesWrongPasswordShortPasswordAndEmptyField() throws Exception {
        EditForm screen = open(unique("shop"), unique("north"), unique("south"));
        fill(screen, "wrong1", "", "");
        waitForSnackbar(screen, "Enter Correct Current Password");
        fill(screen, PASSWORD, "abc", "abc");
        waitForSnackbar(screen, "Min Password length 6 character");
        screen.phoneInput.setText("");
        fill(screen, PASSWORD, "", "");
        waitForSnackbar(screen, "All Field are Require");
    }
}
