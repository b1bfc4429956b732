/*
 * Stand-in for com.google.firebase.auth.AuthResult (firebase-auth is not served here):
 * the result of the FirebaseAuth stand-in's custom-token sign-in.
 */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
