/*
 * Checks the start screen's routing. With no user it shows two buttons, each opening the login
 * screen in its own mode. With a logged-in user it opens the home screen for the user's role, or
 * shows a maintenance message when the user's Permission is Deny.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.parse.ParseUser;

import org.junit.Test;

public class LoginHeaderTest extends BackendTest {

    @Test
    public void loggedOutShowsLoginAndSignup() {
        LoginHeader screen = start(LoginHeader.class);
        waitFor(() -> screen.buttonLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
        ViewGroup buttons = screen.buttonLayout;
        // Child 0 opens the login mode and child 1 the signup mode, both chosen through the
        // "setactive" extra.
        for (int i = 0; i < 2; i++) {
            buttons.getChildAt(i).performClick();
            Intent next = started();
            assertEquals(shopkeeper_login.class.getName(), next.getComponent().getClassName());
            assertEquals(i == 0 ? "Login" : "Signup", next.getStringExtra("setactive"));
        }
    }

    @Test
    public void loggedInUserOpensTheHomeOfItsRole() throws Exception {
        String company = company("north");
        user(company, "Admin", company, null);
        start(LoginHeader.class);
        assertStarts(AdminChooser.class);

        // A warehouse account's username is its city followed by the lower-cased company name.
        user("north" + company.toLowerCase(), "Warehouse", company, null);
        start(LoginHeader.class);
        assertStarts(WarehouseChooser.class);

        user(unique("shop"), "User", company, "north");
        start(LoginHeader.class);
        assertStarts(Shopkeeper.class);

        // Permission is changed to Deny after signup, which turns the shopkeeper's home into the
        // maintenance snackbar.
        ParseUser denied = user(unique("shop"), "User", company, "north");
        denied.put("Permission", "Deny");
        denied.save();
        LoginHeader screen = start(LoginHeader.class);
        waitForSnackbar(screen, "Server is under Maintenance");
    }
}
