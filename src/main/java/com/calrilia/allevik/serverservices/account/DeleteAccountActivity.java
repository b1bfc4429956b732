/*
 * Sets the Compose content held in DeleteAccountContent.content as this activity's UI in onCreate,
 * with no views, state or lifecycle handling of its own.
 */
package com.calrilia.allevik.serverservices.account;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import compose.ComposeContent;

import accountui.DeleteAccountContent;

public final class DeleteAccountActivity extends ComponentActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComposeContent.setContent(this, DeleteAccountContent.content);
    }
}
