/*
 * Stand-in for com.google.firebase.database.Exclude (firebase-database is not served here):
 * marks members the database's object mapping leaves out; the stand-in stores only maps and
 * plain values, so it has no effect.
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
