/*
 * Runs one screen in two modes chosen by registerMode: register shows the name, terms and
 * newsletter sections, and login hides them. updateModeViews applies the mode to visibility,
 * button text and title. setBusy locks the inputs while work is in progress and restores the label
 * that fits the mode. Clicks on the mode-switch text and the action button go to
 * AccountClickListener instances built with this activity and 0 or 1. The mode is saved under
 * "PARAM_MODE" so it survives activity recreation.
 */
package com.calrilia.allevik.serverservices.account;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.calrilia.allevik.R;

import server.ServerTask;

import accountui.AccountClickListener;

import tracking.ScreenTracker;

public class RegisterAndLoginActivity extends AppCompatActivity {

    public ServerTask pendingTask = null;
    public TextInputEditText nameInput;
    public TextInputLayout nameLayout;
    public TextInputEditText passwordInput;
    public TextInputEditText emailInput;
    public Button actionButton;
    public CheckBox termsCheckBox;
    public CheckBox newsletterCheckBox;
    public TextView termsErrorText;
    public TextView switchModeText;
    public LinearLayout termsLayout;
    public LinearLayout newsletterLayout;
    /**
     * False means login mode, so a fresh launch starts in login. On recreation it is restored in
     * onCreate before updateModeViews reads it.
     */
    public boolean registerMode = false;

    /**
     * Every input, both checkboxes, the button and the switch text get the inverse of busy;
     * termsErrorText is left as it is. When busy ends, the label comes from registerMode, matching
     * updateModeViews.
     */
    public final void setBusy(boolean busy) {
        nameInput.setEnabled(!busy);
        passwordInput.setEnabled(!busy);
        emailInput.setEnabled(!busy);
        actionButton.setEnabled(!busy);
        termsCheckBox.setEnabled(!busy);
        newsletterCheckBox.setEnabled(!busy);
        switchModeText.setEnabled(!busy);

        if (busy) {
            actionButton.setText(R.string.account_processing);
        } else {
            actionButton.setText(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        }
    }

    /**
     * With registerMode true, the name, terms and newsletter views are VISIBLE and the register
     * strings label the button and title. With false, those views are GONE, so they take no layout
     * space.
     */
    public final void updateModeViews() {
        nameLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        nameInput.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        termsLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        newsletterLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        actionButton.setText(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        switchModeText.setText(registerMode ? R.string.account_switchmode_register : R.string.account_switchmode_login);

        setTitle(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        f().p("");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_and_login_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // This must come before updateModeViews at 240 so a recreated screen keeps its mode. The
        // key must match the one written at 258.
        if (savedInstanceState != null)
            registerMode = savedInstanceState.getBoolean("PARAM_MODE");

        nameLayout = (TextInputLayout) findViewById(R.id.nameLayout);
        nameInput = (TextInputEditText) findViewById(R.id.txtName);
        emailInput = (TextInputEditText) findViewById(R.id.txtEmail);
        passwordInput = (TextInputEditText) findViewById(R.id.txtPassword);
        switchModeText = (TextView) findViewById(R.id.switchMode);
        termsLayout = (LinearLayout) findViewById(R.id.layoutTerms);
        newsletterLayout = (LinearLayout) findViewById(R.id.layoutNewsletter);
        actionButton = (Button) findViewById(R.id.btnAction);
        termsCheckBox = (CheckBox) findViewById(R.id.chkTerms);
        newsletterCheckBox = (CheckBox) findViewById(R.id.chkNewsletter);
        termsErrorText = (TextView) findViewById(R.id.txtTermsError);

        switchModeText.setOnClickListener(new AccountClickListener(this, 0));
        actionButton.setOnClickListener(new AccountClickListener(this, 1));

        TextView tv = (TextView) findViewById(R.id.txtTerms);
        tv.setText(Html.fromHtml("I can confirm I have read and accepted ToneApp <a href='https://www.toneapp.example/terms.html'>Terms and Conditions</a>" +
                " and <a href='https://www.toneapp.example/privacy.html'>Privacy Policy</a>"));
        tv.setClickable(true);
        // Without LinkMovementMethod, the HTML anchors render but do not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        // This call runs last because it dereferences every view bound above.
        updateModeViews();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and true is returned, so this screen shows no options items.
        menu.clear();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The screen is reported on every resume, not only on creation.
        ScreenTracker.getInstance(this).trackScreen("RegisterAndLoginActivity");
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PARAM_MODE", registerMode);
    }
}
