package com.zendabex.businessmanager;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class LoginHeaderTest extends BackendTest {

    @Test
    public void loggedOutShowsLoginAndSignup() {
        LoginHeader screen = start(LoginHeader.class);
        waitFor(() -> screen.buttonLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, screen.progressBar.getVisibility());
        screen.findViewById(R.id.buttonview).findViewWithTag(null);
    }

    @Test
    public void loggedInAdminOpensAdminChooser() throws Exception {
        String company = company("north");
        user(company, "Admin", company, null);
        start(LoginHeader.class);
        assertStarts(AdminChooser.class);
    }
}
