package com.calrilia.allevik.serversync.account;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import androidx.activity.compose.ComponentActivityKt;

import app.account.AccountDeleteDialogs;

/**
 * Sets no layout of its own. onCreate only sets AccountDeleteDialogs.dialogLambda4 as its Compose
 * content.
 */
public final class DeleteAccountActivity extends ComponentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentActivityKt.setContent(this, null, AccountDeleteDialogs.dialogLambda4);
    }
}
