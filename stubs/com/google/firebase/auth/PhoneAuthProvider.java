// Stand-in for Firebase Auth's PhoneAuthProvider (phone sign-in service): not served by any registry here.
// verifyPhoneNumber makes a 6-digit code for a new verification id and "sends" it by writing it to the log
// (tag "PhoneAuthProvider", message "code for <phone>: <code>"), then calls onCodeSent.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();
    private static final Random RANDOM = new SecureRandom();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Runnable codeSent = sendCode(phoneNumber, callbacks);
        executor.execute(codeSent);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Runnable codeSent = sendCode(phoneNumber, callbacks);
        activity.runOnUiThread(codeSent);
    }

    /** The code sent for this verification id, or null if there is none. */
    static String codeFor(String verificationId) {
        return verificationId == null ? null : CODES.get(verificationId);
    }

    /** Makes and logs a code for a new verification id; returns the task that tells the callbacks. */
    private static Runnable sendCode(String phoneNumber, final OnVerificationStateChangedCallbacks callbacks) {
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        CODES.put(verificationId, code);
        Log.i(TAG, "code for " + phoneNumber + ": " + code);
        final ForceResendingToken token = new ForceResendingToken();
        return new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, token);
            }
        };
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
