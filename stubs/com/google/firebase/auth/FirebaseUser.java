// Stand-in for Firebase Auth's FirebaseUser (phone sign-in service): not served by any registry here.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final FirebaseAuth auth;

    FirebaseUser(FirebaseAuth auth) {
        this.auth = auth;
    }

    /** Deletes this account: it is no longer the signed-in user. */
    public Task<Void> delete() {
        auth.clearUser(this);
        return Tasks.forResult(null);
    }
}
