/*
 * Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth is not served here):
 * the failure of the FirebaseAuth stand-in's sign-in task.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
