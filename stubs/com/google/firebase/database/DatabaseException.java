/*
 * Stand-in for com.google.firebase.database.DatabaseException (firebase-database is not served
 * here): thrown for a value the stand-in can't store, and made by DatabaseError.toException().
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
