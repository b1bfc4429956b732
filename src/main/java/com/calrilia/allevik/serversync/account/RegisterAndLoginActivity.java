/*
 * Shows one screen that switches between sign-in and registration, with the name, terms and
 * newsletter inputs visible only in registration mode. onCreate binds the views, wires the mode
 * switch and the action button to AccountClickListener instances told apart by the integers 0 and
 * 1, restores registerMode from the saved state and then calls refreshMode to lay the screen out.
 * setProcessing locks and unlocks the inputs while a request runs, and onSaveInstanceState writes
 * registerMode under PARAM_MODE so the chosen mode survives recreation.
 */
package com.calrilia.allevik.serversync.account;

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

import sync.ServerRequestTask;

import app.account.AccountClickListener;
import app.util.AppUtils;
import app.util2.AnalyticsTracker;

public class RegisterAndLoginActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAGS = 0;

    public ServerRequestTask accountService = null;

    /**
     * False means sign-in mode; refreshMode and setProcessing both read it to pick labels, and the
     * views only reflect a change after refreshMode runs.
     */
    public boolean registerMode = false;

    public TextInputLayout nameLayout;
    public TextInputEditText nameField;
    public TextInputEditText emailField;
    public TextInputEditText passwordField;

    public LinearLayout termsLayout;
    public CheckBox termsCheckBox;
    public TextView termsErrorView;
    public LinearLayout newsletterLayout;
    public CheckBox newsletterCheckBox;

    public Button actionButton;
    public TextView switchModeView;

    /**
     * Disables every text field, both check boxes, the action button and the mode switch while
     * processing is true, so nothing can be edited or resubmitted; false re-enables them and
     * restores the button label for the current mode rather than a fixed one. The fields must
     * already be bound by onCreate.
     */
    public final void setProcessing(boolean processing) {
        nameField.setEnabled(!processing);
        passwordField.setEnabled(!processing);
        emailField.setEnabled(!processing);
        actionButton.setEnabled(!processing);
        termsCheckBox.setEnabled(!processing);
        newsletterCheckBox.setEnabled(!processing);
        switchModeView.setEnabled(!processing);

        if (processing) {
            actionButton.setText(R.string.account_processing);
        } else {
            actionButton.setText(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        }
    }

    /**
     * Hides the registration-only views with GONE so they take no space, and sets the button,
     * switch text and title from registerMode; it leaves the enabled state set by setProcessing
     * untouched.
     */
    public final void refreshMode() {
        nameLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        nameField.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        termsLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        newsletterLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);

        actionButton.setText(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        switchModeView.setText(registerMode ? R.string.account_switchmode_register : R.string.account_switchmode_login);
        setTitle(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        getSupportActionBar().setSubtitle("");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar setup is done before setContentView, while the toolbar and inset calls below
        // need the inflated views and so come after it.
        AppUtils.configureStatusBar(this.getWindow(), this);
        setContentView(R.layout.register_and_login_activity);
        View rootView = findViewById(R.id.main_layout);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(myToolbar);
        AppUtils.applyRootInsets(rootView);
        AppUtils.applyStatusBarInsets(findViewById(R.id.status_bar_background));

        // On a fresh launch there is no saved state and registerMode keeps its false default, so
        // the screen opens in sign-in mode.
        if (savedInstanceState != null) {
            registerMode = savedInstanceState.getBoolean("PARAM_MODE");
        }

        nameLayout = findViewById(R.id.nameLayout);
        nameField = findViewById(R.id.txtName);
        emailField = findViewById(R.id.txtEmail);
        passwordField = findViewById(R.id.txtPassword);
        switchModeView = findViewById(R.id.switchMode);
        termsLayout = findViewById(R.id.layoutTerms);
        newsletterLayout = findViewById(R.id.layoutNewsletter);
        actionButton = findViewById(R.id.btnAction);
        termsCheckBox = findViewById(R.id.chkTerms);
        newsletterCheckBox = findViewById(R.id.chkNewsletter);
        termsErrorView = findViewById(R.id.txtTermsError);

        // Both listeners receive this activity and are told apart only by the integer passed in.
        switchModeView.setOnClickListener(new AccountClickListener(this, 0));
        actionButton.setOnClickListener(new AccountClickListener(this, 1));

        TextView termsLabel = findViewById(R.id.txtTerms);
        String legalText =
                "I can confirm I have read and accepted ToneQuest "
                        + "<a href='https://www.tonequest.example/terms.html'>Terms and Conditions</a> "
                        + "and <a href='https://www.tonequest.example/privacy.html'>Privacy Policy</a>";

        // Html.fromHtml turns the anchor tags into link spans, and LinkMovementMethod is what
        // makes those spans respond to taps; without it the links render but do nothing.
        termsLabel.setText(Html.fromHtml(legalText));
        termsLabel.setClickable(true);
        termsLabel.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs last because it uses the views bound above and the mode restored from
        // savedInstanceState.
        refreshMode();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning true shows the action bar with no menu items.
        menu.clear();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(this).logScreenView("RegisterAndLoginActivity");
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Read back in onCreate under the same key.
        state.putBoolean("PARAM_MODE", registerMode);
    }
}
