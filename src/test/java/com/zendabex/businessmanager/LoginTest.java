/*
 * Covers login, signup with later approval, and password reset through a phone code, all against
 * the live backend. Fields are typed into shopkeeper_login by position and submitted as a user
 * would. Results are read from snackbars, started screens and the stored user rows.
 */
package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class LoginTest extends BackendTest {

    /** Opens shopkeeper_login as LoginHeader does, types the fields given and submits. */
    private static shopkeeper_login submit(String mode, String... fields) {
        // Fields fill the ids in this order: username, password, phone, company, warehouse.
        // Missing fields are left untouched, so a login passes only two.
        shopkeeper_login screen = start(shopkeeper_login.class, new Intent().putExtra("setactive", mode));
        int[] ids = {R.id.username, R.id.password, R.id.phone, R.id.company, R.id.warehouse};
        for (int i = 0; i < fields.length; i++) screen.<android.widget.EditText>findViewById(ids[i]).setText(fields[i]);
        screen.submitButton.performClick();
        return screen;
    }

    @Test
    public void eachRoleLogsInAndWrongPasswordIsRefused() throws Exception {
        String company = company("north");
        // The warehouse account's username is its city followed by the company name in lower case.
        String warehouse = "north" + company.toLowerCase();
        String shop = unique("shop");
        user(company, "Admin", company, null);
        user(warehouse, "Warehouse", company, null);
        user(shop, "User", company, "north");
        ParseUser.logOut();

        // An empty password gets the form's own message. A wrong one gets the server's message and
        // leaves nobody logged in.
        waitForSnackbar(submit("Login", shop, ""), "All Field are Require");
        waitForSnackbar(submit("Login", shop, "wrong1"), "Invalid username/password.");
        assertEquals(null, ParseUser.getCurrentUser());
        // Each role logs in and lands on LoginHeader, which then routes it by role.
        for (String name : new String[] {company, warehouse, shop}) {
            submit("Login", name, PASSWORD);
            assertStarts(LoginHeader.class);
            assertEquals(name, ParseUser.getCurrentUser().getUsername());
        }
    }

    @Test
    public void signedUpUserWaitsForAccessThenReachesItsWarehouseStock() throws Exception {
        String city = unique("city");
        String company = company(city);
        String shop = unique("shop");
        // The warehouse is typed capitalised, so "city3x1" is entered as "City3x1"; the stored row
        // holds the lower-case city, as checked below.
        String typed = city.substring(0, 1).toUpperCase() + city.substring(1);
        // An empty warehouse is refused first, then a 3-character password; the third try signs
        // up.
        waitForSnackbar(submit("Signup", shop, PASSWORD, "9876543210", company, ""), "All Field are Require");
        waitForSnackbar(submit("Signup", shop, "abc", "9876543210", company, typed), "Min Password length 6 character");
        submit("Signup", shop, PASSWORD, "9876543210", company, typed);
        assertStarts(LoginHeader.class);
        // A fresh signup has Permission Deny, so LoginHeader shows the maintenance message instead
        // of a home screen.
        waitForSnackbar(start(LoginHeader.class), "Server is under Maintenance");

        // Signing up the city's warehouse user makes it the current user, so Permission can be
        // opened. Tapping the first listed user, the new shop, sets its Permission to Access.
        user(city, "Warehouse", company, null);
        ParseUser saved = ParseUser.getQuery().whereEqualTo("username", shop).find().get(0);
        // The values stored at signup are role User, permission Deny, no Password field, and the
        // lower-case warehouse.
        assertEquals("User|Deny|null|" + city + "|9876543210|" + company,
                String.join("|", saved.getString("Role"), saved.getString("Permission"), saved.getString("Password"),
                        saved.getString("Warehouse"), saved.getString("Phone"), saved.getString("Company")));
        Permission permission = start(Permission.class);
        waitFor(() -> permission.userList.getAdapter() != null);
        tap(permission.userList, 0);
        waitFor(() -> "Access".equals(ParseUser.getQuery().whereEqualTo("username", shop).getFirst().getString("Permission")));

        // Logged in as the shop, Shopkeeper opens ProductQuantity and passes the city as the
        // "warehouse" extra.
        logIn(shop);
        start(LoginHeader.class);
        assertStarts(Shopkeeper.class);
        start(Shopkeeper.class);
        Intent stock = started();
        assertEquals(ProductQuantity.class.getName(), stock.getComponent().getClassName());
        assertEquals(city, stock.getStringExtra("warehouse"));
    }

    @Test
    public void forgotPasswordSetsANewPasswordAfterThePhoneCode() throws Exception {
        String shop = unique("shop");
        user(shop, "User", company("north"), "north");
        ParseUser.logOut();

        // A phone number that differs from the stored one is refused with a snackbar.
        forgotPassword wrongPhone = start(forgotPassword.class);
        wrongPhone.usernameInput.setText(shop);
        wrongPhone.phoneInput.setText("9876543211");
        wrongPhone.btnsendotp(null);
        waitForSnackbar(wrongPhone, "Enter Correct Register Phone No");

        // The log is cleared so that the last PhoneAuthProvider line read below belongs to this
        // request; the code is whatever follows the fixed prefix.
        ShadowLog.clear();
        forgotPassword screen = start(forgotPassword.class);
        screen.usernameInput.setText(shop);
        screen.phoneInput.setText("9876543210");
        screen.btnsendotp(null);
        // A non-null verificationId marks the code as sent.
        waitFor(() -> screen.verificationId != null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String sms = logs.get(logs.size() - 1).msg;
        String prefix = "code for +919876543210: ";
        assertEquals(prefix, sms.substring(0, prefix.length()));
        String code = sms.substring(prefix.length());

        // A value other than the real code is entered first, and picking between two fixed values
        // keeps it different; it must be refused.
        screen.otpInput.setText(code.equals("000000") ? "111111" : "000000");
        screen.btnsent(null);
        waitForSnackbar(screen, "Invalid code entered...");
        screen.otpInput.setText(code);
        screen.btnsent(null);
        // The right code reveals the new-password fields. Confirming opens LoginHeader, and
        // logging in with the new password proves the change.
        waitFor(() -> screen.passwordLayout.getVisibility() == View.VISIBLE);

        screen.newPasswordInput.setText("new+pass1");
        screen.rePasswordInput.setText("new+pass1");
        screen.btnconfirm(null);
        assertStarts(LoginHeader.class);
        ParseUser.logOut();
        ParseUser.logIn(shop, "new+pass1");
    }
}
