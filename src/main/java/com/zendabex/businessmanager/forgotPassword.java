/*
 * Resets a forgotten password in three steps, each shown as its own layout. btnsendotp checks the
 * username and phone against the Parse user and starts phone verification with Firebase. btnsent
 * turns the typed code into a credential and signs in; the temporary Firebase user is then deleted
 * and the new-password layout is shown. btnconfirm passes the new password to the Parse cloud
 * function resetPassword. pendingUsername and phoneNumber are set in btnsendotp and carried into
 * btnconfirm and the resend link.
 */
package com.zendabex.businessmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class forgotPassword extends AppCompatActivity {

    EditText usernameInput;
    EditText otpInput;
    EditText newPasswordInput;
    EditText rePasswordInput;

    EditText phoneInput;
    TextView otpHintText;
    TextView backText;
    TextView resendText;
    ProgressBar progressBar;
    TextView greetingText;
    LinearLayout forgotPasswordLayout;
    LinearLayout otpPopupLayout;
    LinearLayout passwordLayout;
    /**
     * Username of the matched account, passed to the resetPassword call.
     */
    String pendingUsername;

    private FirebaseAuth auth;
    /**
     * Kept from onCodeSent so the resend link can force a new SMS for the same number.
     */
    PhoneAuthProvider.ForceResendingToken resendToken;
    String otpCode="######";
    /**
     * Null until onCodeSent runs; btnsent refuses to verify before then.
     */
    String verificationId;
    /**
     * Stored phone of the matched user, without prefix; it stays "" until btnsendotp finds the
     * account.
     */
    String phoneNumber="";


    public void btnsendotp(View view) {

        // Lowercased before the query, so a match assumes usernames are stored in lower case.
        final String username = usernameInput.getText().toString().toLowerCase();

        final ParseQuery<ParseUser> query=ParseUser.getQuery();
        query.whereEqualTo("username",username);

        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if(e==null) {
                    if (objects.size() == 0) {
                        Snackbar.make(forgotPasswordLayout, "Username not exist", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        ParseUser object = objects.get(0);

                        phoneNumber=object.getString("Phone");

                        // The stored phone is used as a regex pattern. For a plain digit string,
                        // this is an exact comparison with what was typed.
                        if (phoneInput.getText().toString().matches(phoneNumber)) {
                            // Masks the number, showing only its first two digits and everything
                            // from index 8 on. A ten-digit "1234567890" shows as "12******90".
                            otpHintText.setText("Enter OTP send to +91" + phoneNumber.substring(0, 2) + "******" + phoneNumber.substring(8));

                            String name = object.getString("username");
                            greetingText.setText("Hello " + name.substring(0, 1).toUpperCase() + name.substring(1));

                            pendingUsername = object.getString("username");
                            hideKeyboard();
                            otpInput.requestFocus();
                            otpPopupLayout.setVisibility(View.VISIBLE);
                            // Verification is prefixed with +91, times out after 120 seconds, and
                            // reports on the main thread through verificationCallbacks.
                            PhoneAuthProvider.getInstance().verifyPhoneNumber("+91" + phoneNumber, 120, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, verificationCallbacks);
                        }
                        else
                            Snackbar.make(forgotPasswordLayout, "Enter Correct Register Phone No", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                }
                else
                    Snackbar.make(forgotPasswordLayout, "Check Your Internet Connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });

    }

    public void btnsent(View view) {
        // The code must be exactly six characters after trimming, and a verification ID must
        // already exist.
        if (otpInput.getText().toString().trim().length() != 6 || verificationId == null) {
            Snackbar.make(passwordLayout, "Enter Correct OTP", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        String otpValue = otpInput.getText().toString().trim();
        verifyOtp(otpValue);

    }

    /**
     * Hides the soft keyboard for whichever view has focus; it does nothing when no view has
     * focus.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(String verificationID, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            // Both values are overwritten on each send, so a resend replaces the verification ID
            // used by btnsent.
            resendToken = forceResendingToken;
            verificationId = verificationID;
        }

        // When Firebase verifies the number on its own, the code step is skipped and the password
        // layout is shown without calling signInWithPhoneCredential.
        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            otpCode = credential.getSmsCode();
            forgotPasswordLayout.setVisibility(View.INVISIBLE);
            otpPopupLayout.setVisibility(View.INVISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            Snackbar.make(passwordLayout, e.getMessage(), Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    };

    /**
     * Passing the stored token makes Firebase send a new code instead of reusing the pending one.
     */
    private void sendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken resendToken) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                120,
                TimeUnit.SECONDS,
                this,
                verificationCallbacks,
                resendToken);
    }

    public void btnconfirm(final View view) {

        // Length is checked before the two entries are compared.
        if(newPasswordInput.getText().toString().length()<6)
        {
            Snackbar.make(passwordLayout, "Minimum Password length is 6", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            return;
        }

        if(newPasswordInput.getText().toString().equals(rePasswordInput.getText().toString()))
        {
            // The server sets the new password (server/cloud/main.js): no copy of the old one is kept to log in with.
            HashMap<String, String> params = new HashMap<>();
            params.put("username", pendingUsername);
            params.put("phone", phoneNumber);
            params.put("password", newPasswordInput.getText().toString());
            // Runs on the server with username, phone and new password; on success it opens
            // LoginHeader, and any failure is reported as a connection problem.
            ParseCloud.callFunctionInBackground("resetPassword", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, ParseException e) {
                    if (e == null) {
                        Snackbar.make(passwordLayout, "Password Change", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                        Intent intent = new Intent(getApplicationContext(), LoginHeader.class);
                        startActivity(intent);
                    } else {
                        Snackbar.make(forgotPasswordLayout, "Check Your Internet Connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                }
            });
            return;
        }
        else
        {
            Snackbar.make(passwordLayout, "Password not match", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            return;
        }
    }

    /**
     * Pairs the typed code with the ID from onCodeSent.
     */
    private void verifyOtp(String otpCode)
    {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, otpCode);
        signInWithPhoneCredential(credential);
    }

    private void signInWithPhoneCredential(PhoneAuthCredential credential)
    {
        // A successful sign-in creates a Firebase user only to prove the code. It is deleted right
        // away, and the password layout opens only when that delete succeeds.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            auth.getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        forgotPasswordLayout.setVisibility(View.INVISIBLE);
                                        otpPopupLayout.setVisibility(View.INVISIBLE);
                                        passwordLayout.setVisibility(View.VISIBLE);

                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Snackbar.make(findViewById(R.id.parent), "Somthing is wrong, Try after some time...", Snackbar.LENGTH_LONG).show();
                                }
                            });
                        }
                        else {
                            String message = "Somthing is wrong, we will fix it soon...";
                            // Only a wrong code gets its own message; any other failure gets the
                            // generic one.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException)
                                message = "Invalid code entered...";
                            Snackbar.make(phoneInput, message, Snackbar.LENGTH_LONG).show();
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        usernameInput=(EditText)findViewById(R.id.username);
        otpInput=(EditText)findViewById(R.id.otp);
        newPasswordInput=(EditText)findViewById(R.id.newpassword);
        rePasswordInput=(EditText)findViewById(R.id.repassword);
        forgotPasswordLayout=(LinearLayout)findViewById(R.id.forgotpassword);
        otpPopupLayout=(LinearLayout)findViewById(R.id.popupbox);
        passwordLayout=(LinearLayout)findViewById(R.id.LinearPassword);
        greetingText=(TextView)findViewById(R.id.txtusername);
        otpHintText=(TextView)findViewById(R.id.otptxt);
        backText=(TextView)findViewById(R.id.back);
        resendText=(TextView)findViewById(R.id.resendcode);
        phoneInput=(EditText)findViewById(R.id.phone);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        DoubleBounce doubleBounce = new DoubleBounce();
        progressBar.setIndeterminateDrawable(doubleBounce);
        progressBar.setVisibility(View.INVISIBLE);
        otpPopupLayout.setVisibility(View.INVISIBLE);

        // Needed before btnsent, since signInWithPhoneCredential uses this instance.
        auth=FirebaseAuth.getInstance();

        // Resends to the number found in btnsendotp using the saved token, and turns the link
        // green as a sign it was used.
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationCode("+91"+phoneNumber,resendToken);
                Snackbar.make(passwordLayout, "Code Re-Send", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                resendText.setTextColor(Color.GREEN);
            }
        });
    }
}
