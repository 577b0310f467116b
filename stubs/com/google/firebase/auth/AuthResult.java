// Stand-in for Firebase Auth's AuthResult (phone sign-in service): not served by any registry here.
// The result of a successful sign-in; callers only test whether the task succeeded.
package com.google.firebase.auth;

public interface AuthResult {
}
