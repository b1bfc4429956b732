/*
 * Gives lazy access to one shared billing database named "billing-db", built from the application
 * context, with its billing data access object exposed through an abstract getter.
 */
package com.calrilia.allevik.inappbilling.billingdb;

import helpers.AccountManager;

import android.content.Context;

import app.bridge.MultiAdapter;

import db.AppDatabase;

public abstract class BillingDatabase extends AppDatabase {

    public static BillingDatabase instance;

    public static BillingDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (BillingDatabase.class) {
                // The second null check inside the class lock stops a thread that waited for the
                // lock from building a second instance.
                if (instance == null) {
                    instance = (BillingDatabase) AccountManager.databaseBuilder(context.getApplicationContext(), BillingDatabase.class,
                            "billing-db").build();
                }
            }
        }
        return instance;
    }

    abstract public MultiAdapter getBillingDao();
}
