/*
 * Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database is not served
 * here). One in-memory JSON-like tree per process: nodes are Map<String, Object>, leaves are
 * String, Long, Double or Boolean. getReference(path) gives a DatabaseReference into that tree.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The whole tree; every read and write of it holds this object's lock. */
    final Map<String, Object> root = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
