package com.calrilia.allevik.serversync.account;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import e.a_2;

import app.account.AccountDeleteDialogs;

/**
 * Sets no layout of its own. onCreate only passes itself and AccountDeleteDialogs.dialogLambda4 to
 * a_2.a.
 */
public final class DeleteAccountActivity extends ComponentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a_2.a(this, AccountDeleteDialogs.dialogLambda4);
    }
}
