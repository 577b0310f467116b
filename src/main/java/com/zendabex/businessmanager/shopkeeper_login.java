/*
 * One screen, two modes chosen by the "setactive" intent extra. onCreate hides the sign-up-only
 * inputs in login mode, and btnSubmit branches on the same string. Sign-up stores the extra user
 * fields that other screens filter on. Both successful paths open LoginHeader; on failure the
 * Parse error message is shown.
 */
package com.zendabex.businessmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * Login or sign-up form for shopkeepers. The "setactive" extra ("Login" or "Signup") picks the
 * mode: sign-up also shows phone, company and warehouse.
 */
public class shopkeeper_login extends AppCompatActivity {

    EditText usernameInput;
    EditText passwordInput;
    EditText phoneInput;
    EditText companyInput;
    EditText warehouseInput;
    Button submitButton;
    /**
     * Read once in onCreate, and both onCreate and btnSubmit branch on it.
     */
    String setActive;
    Memory memory;

    public void btnSubmit(final View view) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        // Any value other than exactly "Login" runs the sign-up branch.
        if (setActive.equals("Login")) {
            // matches("") is true only for an empty field, so whitespace counts as filled.
            if (username.matches("") || password.matches("")) {
                Snackbar.make(view, "All Field are Require", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }
            // On success Parse keeps this user as the current user, which later screens read.
            ParseUser.logInInBackground(username, password, new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        startActivity(new Intent(getApplicationContext(), LoginHeader.class));
                    } else {
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            });
        } else {
            // All five inputs are required when signing up.
            if (username.matches("") || password.matches("") || phoneInput.getText().toString().matches("")
                    || companyInput.getText().toString().matches("") || warehouseInput.getText().toString().matches("")) {
                Snackbar.make(view, "All Field are Require", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }
            // For example, "abc12" (5 characters) is rejected and "abc123" is accepted.
            if (password.length() < 6) {
                Snackbar.make(view, "Min Password length 6 character", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }
            ParseUser user = new ParseUser();
            user.setUsername(username);
            user.setPassword(password);
            user.put("Phone", phoneInput.getText().toString());
            user.put("Company", companyInput.getText().toString());
            // Lowercased, the same case SellingWarehouse uses when it passes a warehouse name on.
            user.put("Warehouse", warehouseInput.getText().toString().toLowerCase());
            // Role "User" and Permission "Deny" are the values the Permission screen queries for
            // and toggles.
            user.put("Role", "User");
            user.put("Permission", "Deny");
            // On success Parse signs in the new user, then LoginHeader opens.
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        startActivity(new Intent(getApplicationContext(), LoginHeader.class));
                    } else {
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            });
        }
    }

    public void btnForgot(View view) {
        startActivity(new Intent(getApplicationContext(), forgotPassword.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopkeeper_login);
        memory = new Memory();

        usernameInput = (EditText)findViewById(R.id.username);
        passwordInput = (EditText)findViewById(R.id.password);
        phoneInput = (EditText)findViewById(R.id.phone);
        companyInput = (EditText)findViewById(R.id.company);
        warehouseInput = (EditText)findViewById(R.id.warehouse);
        submitButton = (Button)findViewById(R.id.submit);

        // Also becomes the button text, so the caller's string is what the user sees.
        setActive = getIntent().getStringExtra("setactive");
        submitButton.setText(setActive);
        // Login needs only a username and password, so the three sign-up fields are removed from
        // the layout.
        if (setActive.equals("Login")) {
            phoneInput.setVisibility(View.GONE);
            companyInput.setVisibility(View.GONE);
            warehouseInput.setVisibility(View.GONE);
        }
    }
}
