/*
 * Stand-in for com.google.firebase.database.DataSnapshot (firebase-database is not served here):
 * a copy of one node of the FirebaseDatabase stand-in's tree, as Map/List/Long/Double/String/Boolean
 * (null when the node does not exist).
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String getKey() {
        return ref.getKey();
    }
}
