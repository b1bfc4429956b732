/*
 * Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served here):
 * the signed-in user of the FirebaseAuth stand-in; only getUid() and delete() are called.
 * delete() ends the user: it is no longer the current user (a custom token signs a uid in anew).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<Void> delete() {
        FirebaseAuth.getInstance().deleted(this);
        return Tasks.forResult(null);
    }
}
