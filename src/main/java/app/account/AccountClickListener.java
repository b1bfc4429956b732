/*
 * Handles taps on the register/login screen, with behaviour chosen by kind. Kind 0 flips the
 * activity between register and login mode. Any other kind validates the form and, if the form
 * passes, hides the keyboard, marks the activity as processing and starts a RegisterTask or
 * LoginTask. That task is kept in accountService until the task clears it.
 */
package app.account;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ads.AdHolder;

import app.cache.BoundedCache;

import com.calrilia.allevik.R;
import com.calrilia.allevik.serversync.account.RegisterAndLoginActivity;

public final class AccountClickListener implements View.OnClickListener {
    public final RegisterAndLoginActivity activity;
    public final int kind;

    public AccountClickListener(RegisterAndLoginActivity registerAndLoginActivity, int kind) {
        this.kind = kind;
        this.activity = registerAndLoginActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                RegisterAndLoginActivity registerAndLoginActivity = this.activity;
                // refreshMode runs right after the flip so the activity can act on the new
                // registerMode value.
                registerAndLoginActivity.registerMode = !registerAndLoginActivity.registerMode;
                registerAndLoginActivity.refreshMode();
                break;
            default:
                RegisterAndLoginActivity registerAndLoginActivity2 = this.activity;
                // The form is submitted only when no request is stored in accountService; taps
                // while a task runs do nothing.
                if (registerAndLoginActivity2.accountService == null) {
                    // Earlier errors are cleared and the terms message is set to GONE (8), so only
                    // this attempt's problems show.
                    registerAndLoginActivity2.emailField.setError(null);
                    registerAndLoginActivity2.nameField.setError(null);
                    registerAndLoginActivity2.passwordField.setError(null);
                    registerAndLoginActivity2.termsErrorView.setVisibility(8);
                    String email = registerAndLoginActivity2.emailField.getText().toString();
                    String password = registerAndLoginActivity2.passwordField.getText().toString();
                    String name = registerAndLoginActivity2.nameField.getText().toString();
                    boolean cancel = false;
                    View focusView = null;
                    // An empty password is always rejected. In register mode it also needs 4 or
                    // more characters, so "abc" fails when registering but passes for login.
                    if (TextUtils.isEmpty(password)) {
                        registerAndLoginActivity2.passwordField.setError(registerAndLoginActivity2.getString(R.string.account_error_field_required));
                        focusView = registerAndLoginActivity2.passwordField;
                        cancel = true;
                    } else if (registerAndLoginActivity2.registerMode && password.length() < 4) {
                        registerAndLoginActivity2.passwordField.setError(registerAndLoginActivity2.getString(R.string.account_error_invalid_password));
                        focusView = registerAndLoginActivity2.passwordField;
                        cancel = true;
                    }
                    // Checks run password, then email, then terms, so focusView ends on the last
                    // failing field. For example, an empty password plus an email without "@" puts
                    // focus on the email.
                    if (TextUtils.isEmpty(email)) {
                        registerAndLoginActivity2.emailField.setError(registerAndLoginActivity2.getString(R.string.account_error_field_required));
                        focusView = registerAndLoginActivity2.emailField;
                        cancel = true;
                    } else if (!email.contains("@")) {
                        registerAndLoginActivity2.emailField.setError(registerAndLoginActivity2.getString(R.string.account_error_invalid_email));
                        focusView = registerAndLoginActivity2.emailField;
                        cancel = true;
                    }
                    // Terms are required only when registering; the error goes on the checkbox and
                    // termsErrorView is made VISIBLE (0).
                    if (registerAndLoginActivity2.registerMode && !registerAndLoginActivity2.termsCheckBox.isChecked()) {
                        registerAndLoginActivity2.termsCheckBox.setError(registerAndLoginActivity2.getString(R.string.account_error_terms_not_checked));
                        registerAndLoginActivity2.termsErrorView.setVisibility(0);
                        focusView = registerAndLoginActivity2.termsCheckBox;
                        cancel = true;
                    }
                    if (cancel) {
                        // focusView is set whenever cancel is, so it is non-null here.
                        focusView.requestFocus();
                        return;
                    }
                    // Hide the soft keyboard before the request starts
                    InputMethodManager inputMethodManager = (InputMethodManager) registerAndLoginActivity2.getSystemService("input_method");
                    View currentFocus = registerAndLoginActivity2.getCurrentFocus();
                    // With nothing focused, a new View is created so a window token can still be
                    // passed.
                    inputMethodManager.hideSoftInputFromWindow((currentFocus == null ? new View(registerAndLoginActivity2) : currentFocus).getWindowToken(), 0);
                    registerAndLoginActivity2.setProcessing(true);
                    // Only register mode sends the name and the newsletter choice; the name goes
                    // unchecked above.
                    if (registerAndLoginActivity2.registerMode) {
                        registerAndLoginActivity2.accountService = new RegisterTask(registerAndLoginActivity2, registerAndLoginActivity2, new AdHolder(new BoundedCache(11), 19), email, password, name, registerAndLoginActivity2.newsletterCheckBox.isChecked());
                    } else {
                        registerAndLoginActivity2.accountService = new LoginTask(registerAndLoginActivity2, registerAndLoginActivity2, new AdHolder(new BoundedCache(11), 19), email, password);
                    }
                    // accountService is assigned before execute, so the null check above already
                    // blocks a second submit.
                    registerAndLoginActivity2.accountService.execute(new Void[]{null});
                }
                break;
        }
    }
}
