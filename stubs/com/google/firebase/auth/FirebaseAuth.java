// Stand-in for Firebase Auth's FirebaseAuth (phone sign-in service): not served by any registry here.
// Sign-in succeeds only when the credential's code is the one PhoneAuthProvider "sent" for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String expected = credential == null ? null : PhoneAuthProvider.codeFor(credential.getVerificationId());
        if (expected == null || !expected.equals(credential.getSmsCode())) {
            return Tasks.forException(
                    new FirebaseAuthInvalidCredentialsException("The verification code is invalid."));
        }
        FirebaseUser user = new FirebaseUser(this);
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    synchronized void clearUser(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }
}
