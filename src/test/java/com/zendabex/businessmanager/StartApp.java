package com.zendabex.businessmanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command: the app's Application and its launcher screen under Robolectric,
 * against the local Parse Server, printing what the first screen shows. Not part of the test run.
 */
public class StartApp extends BackendTest {

    @Test
    public void start() {
        LoginHeader screen = start(LoginHeader.class);
        waitFor(() -> screen.progressBar.getVisibility() != View.VISIBLE);
        System.out.println("LoginHeader shows:");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
