/*
 * Runs a combined sign-in and sign-up form whose visible fields depend on registerMode; the switch
 * link toggles the mode and onSaveInstanceState preserves it across recreation. The action button
 * validates input locally in attemptSubmit, then starts a LoginTask or a RegisterTask and keeps it
 * in currentTask, so further taps are ignored while a request runs. Both tasks build a GET URL
 * carrying the email, a password hash and a check value, and their completion hooks clear
 * currentTask and unlock the form. A successful login saves the credentials and closes the screen;
 * a successful registration shows an instruction dialog first.
 */
package com.calrilia.allevik.settings.account;

import a2.CourseSettings;
import a2.ServerTask;
import a2.SessionManager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.calrilia.allevik.R;
import com.calrilia.utils.MyLocaleAwareActivity;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import k1.AnalyticsTracker;
import k2.CourseNavigator;

import org.json.JSONObject;

public class RegisterAndLoginActivity extends MyLocaleAwareActivity {


    /**
     * Non-null while a request is running; attemptSubmit returns early in that case, and both
     * tasks reset it to null on completion or cancellation.
     */
    ServerTask currentTask = null;
    /**
     * False shows the login layout; true also shows the name, terms and newsletter inputs and
     * turns on the stricter register-only checks.
     */
    private boolean registerMode = false;

    private TextInputLayout nameLayout;
    private TextInputEditText nameEdit;
    private TextInputEditText emailEdit;
    private TextInputEditText passwordEdit;
    private TextView switchModeView;

    private LinearLayout termsLayout;
    private LinearLayout newsletterLayout;
    private Button actionButton;
    CheckBox termsCheck;
    CheckBox newsletterCheck;
    private TextView termsErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_and_login_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        n(toolbar);

        // Restores the mode saved under PARAM_MODE so that rotation keeps the register layout;
        // without this the form would fall back to login.
        if (savedInstanceState != null)
            registerMode = savedInstanceState.getBoolean("PARAM_MODE");

        nameLayout = (TextInputLayout) findViewById(R.id.nameLayout);
        nameEdit = (TextInputEditText) findViewById(R.id.txtName);

        emailEdit = (TextInputEditText) findViewById(R.id.txtEmail);
        passwordEdit = (TextInputEditText) findViewById(R.id.txtPassword);

        switchModeView = (TextView) findViewById(R.id.switchMode);
        termsLayout = (LinearLayout) findViewById(R.id.layoutTerms);
        newsletterLayout = (LinearLayout) findViewById(R.id.layoutNewsletter);
        actionButton = (Button) findViewById(R.id.btnAction);
        termsCheck = (CheckBox) findViewById(R.id.chkTerms);
        newsletterCheck = (CheckBox) findViewById(R.id.chkNewsletter);
        termsErrorView = (TextView) findViewById(R.id.txtTermsError);

        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMode();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptSubmit();
            }
        });

        TextView txtTerms = (TextView) findViewById(R.id.txtTerms);
        // Html.fromHtml turns the anchors into link spans, and the LinkMovementMethod set below is
        // what makes tapping them open the links.
        txtTerms.setText(Html.fromHtml("I can confirm I have read and accepted Sample Vendor <a href='https://www.vendor-site.example/terms.html'>Terms and Conditions</a> and <a href='https://www.vendor-site.example/privacy.html'>Privacy Policy</a>"));
        txtTerms.setClickable(true);
        txtTerms.setMovementMethod(LinkMovementMethod.getInstance());

        // Applies the initial mode only after every view it touches has been looked up.
        updateModeViews();
    }

    /**
     * Sets the visibility of the register-only inputs, the button and switch labels, and the
     * screen title from registerMode; onCreate, toggleMode and setBusy all call it.
     */
    private void updateModeViews() {
        nameLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        nameEdit.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        termsLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        newsletterLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        actionButton.setText(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        switchModeView.setText(registerMode ? R.string.account_switchmode_register : R.string.account_switchmode_login);
        setTitle(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        e().u("");
    }

    /**
     * Validation checks the password, then the email, then the terms, and each failure overwrites
     * focusView, so focus lands on the last failing field. With an empty password and an email
     * that has no '@', the email field gets focus.
     */
    private void attemptSubmit() {
        if (currentTask != null) {
            return;
        }

        emailEdit.setError(null);
        nameEdit.setError(null);
        passwordEdit.setError(null);
        termsErrorView.setVisibility(View.GONE);

        String email = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String name = nameEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.account_error_field_required));
            focusView = passwordEdit;
            cancel = true;
        } else if (registerMode && password.length() < 4) {
            passwordEdit.setError(getString(R.string.account_error_invalid_password));
            focusView = passwordEdit;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailEdit.setError(getString(R.string.account_error_field_required));
            focusView = emailEdit;
            cancel = true;
        } else if (!email.contains("@")) {
            emailEdit.setError(getString(R.string.account_error_invalid_email));
            focusView = emailEdit;
            cancel = true;
        }

        // Ticking the terms box is required only in register mode; termsErrorView is shown here
        // and hidden again at the start of the next attempt.
        if (registerMode && !termsCheck.isChecked()) {
            termsCheck.setError(getString(R.string.account_error_terms_not_checked));
            termsErrorView.setVisibility(View.VISIBLE);
            focusView = termsCheck;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't submit and focus a field with an error.
            focusView.requestFocus();
        } else {
            // Passing true here locks every input and shows the processing label, so the flag
            // means busy rather than enabled.
            k2.CourseNavigator.hideKeyboard(this);
            setFormEnabled(true);
            if (registerMode)
                currentTask = new RegisterTask(this, email, password, name, newsletterCheck.isChecked());
            else
                currentTask = new LoginTask(this, email, password);
            // currentTask is assigned before execute, so a tap during the request hits the early
            // return at the top.
            currentTask.execute((Void) null);
        }
    }

    private void toggleMode() {
        registerMode = !registerMode;
        updateModeViews();
    }

    /**
     * A true flag disables the fields, the checkboxes, the button and the mode switch and shows
     * the processing text; false re-enables them and restores the label for the current mode.
     */
    private void setFormEnabled(boolean isEnabled) {
        nameEdit.setEnabled(!isEnabled);
        passwordEdit.setEnabled(!isEnabled);
        emailEdit.setEnabled(!isEnabled);
        actionButton.setEnabled(!isEnabled);
        termsCheck.setEnabled(!isEnabled);
        newsletterCheck.setEnabled(!isEnabled);
        switchModeView.setEnabled(!isEnabled);
        if (isEnabled) {
            actionButton.setText(R.string.account_processing);
        } else
            actionButton.setText(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("PARAM_MODE", registerMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance(this).trackScreen("RegisterAndLoginActivity");
    }

    /**
     * Both tasks call this with false to unlock the form after a request. The work is posted
     * through runOnUiThread, and updateModeViews runs afterwards to reapply the mode-dependent
     * labels.
     */
    private void setBusy(boolean isBusy) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setFormEnabled(isBusy);
                updateModeViews();
            }
        });
    }


    /**
     * Signs in with the entered email and a hash of the password. The response is handled inside
     * doInBackground, so onPostExecute only unlocks the form.
     */
    class LoginTask extends ServerTask {


        public LoginTask(Activity activity, String username, String password) {
            // Only the hash from CourseNavigator.hashPassword is handed to ServerTask; the plain
            // password goes no further.
            super(activity, username, CourseNavigator.hashPassword(password));
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject jsonObject = super.doInBackground(params);

            // handleError sees the raw response first; when it reports a problem, no
            // result-specific message is shown here.
            if (handleError(jsonObject)) {
                return null;
            }

            ServerResultCode result = getResultCode(jsonObject);
            // Teacher accounts are refused with a field error; the view changes are posted with
            // runOnUiThread because this code runs inside doInBackground.
            if (ServerResultCode.TEACHER_NOT_ALLOWED.equals(result)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emailEdit.setError("You tried to sign in with a TEACHER account. This account can be only used to manage courses and students. If you want to try out your course from student's view, please create a student account with different email.");
                        emailEdit.requestFocus();
                    }
                });
            } else if (ServerResultCode.OK.equals(result)) {
                // store username and password hash
                CourseSettings.saveCredentials(context, username, passwordHash);
                // successfully logged in!
                SessionManager.onLoggedIn(getApplicationContext());
                // Reached only for an OK result, after the credentials are saved and
                // SessionManager.onLoggedIn has run.
                RegisterAndLoginActivity.this.finish();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emailEdit.setError("Username or password incorrect");
                        emailEdit.requestFocus();
                    }
                });
            }
            return null;
        }

        @Override
        protected String getUrl() {
            // Builds the GET URL; the username and hash are URL-encoded, while the version literal
            // and the check value are appended as they are.
            String queryString = "https://school.vendor-site.example/mobilelogin?username=";
            try {
                // The check value is derived from the username, the hash and the same version
                // literal that is sent in the query.
                String finalPwi = CourseSettings.computeLoginCheck(username, passwordHash, "6a");
                queryString += URLEncoder.encode(username, "UTF-8");
                queryString += "&pwdhash=" + URLEncoder.encode(passwordHash, "UTF-8");
                queryString += "&version=" + "6a";
                queryString += "&check=" + finalPwi;
            } catch (UnsupportedEncodingException e) {
                AnalyticsTracker.getInstance(context).logException(e);
                return null;
            }
            return queryString;
        }

        @Override
        protected void configureConnection(HttpURLConnection urlConnection) throws ProtocolException {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
        }

        /**
         * Left empty because every parameter travels in the query string of a GET request.
         */
        @Override
        protected void writeRequestBody(HttpURLConnection urlConnection) {

        }

        /**
         * currentTask is cleared before the form is unlocked, so the next tap can start a new
         * request.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            currentTask = null;
            setBusy(false);
        }

        @Override
        protected void onCancelled() {
            currentTask = null;
            setBusy(false);
        }
    }


    /**
     * Creates an account. Unlike LoginTask it keeps the inherited doInBackground and interprets
     * the response in onPostExecute, reporting the outcome with dialogs.
     */
    class RegisterTask extends ServerTask {

        private final String displayName;
        private final boolean newsletter;

        public RegisterTask(Activity activity, String username, String password, String name, boolean newsletter) {
            super(activity, username, CourseNavigator.hashPassword(password));
            displayName = name;
            this.newsletter = newsletter;
        }

        @Override
        protected String getUrl() {
            final String version = "6a";
            try {
                // The register check value also takes displayName as an input, beyond what the
                // login check uses.
                String finalPwi = CourseSettings.computeRegisterCheck(username, passwordHash, version, displayName);
                String queryString = "https://school.vendor-site.example/mobileregister?username=";
                queryString += URLEncoder.encode(username, "UTF-8");
                queryString += "&pwdhash=" + URLEncoder.encode(passwordHash, "UTF-8");
                queryString += "&name=" + URLEncoder.encode(displayName, "UTF-8");
                queryString += "&newsletter=" + (newsletter ? "1" : "0");
                // tos=1 is sent unconditionally because attemptSubmit never starts a RegisterTask
                // unless the terms box is ticked.
                queryString += "&tos=1";
                queryString += "&version=" + version;
                queryString += "&check=" + finalPwi;
                return queryString;
            } catch (UnsupportedEncodingException e) {
                AnalyticsTracker.getInstance(context).logException(e);
            }
            return null;
        }

        @Override
        protected void configureConnection(HttpURLConnection urlConnection) throws ProtocolException {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
        }

        @Override
        protected void writeRequestBody(HttpURLConnection urlConnection) {

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The form is unlocked before the result is examined, so it is usable again whatever
            // the outcome, including an error reported by handleError.
            currentTask = null;
            setBusy(false);

            if (handleError(jsonObject)) {
                return;
            }

            ServerResultCode result = getResultCode(jsonObject);
            // On success the registration instruction is shown, and the activity closes only when
            // the user presses OK. STUDENT_EXISTS and any other code show an error dialog and
            // leave the form open for another try.
            if (ServerResultCode.OK.equals(result)) {
                CourseNavigator.showMessageDialog(context, context.getResources().getString(R.string.school_registration_title),
                        context.getResources().getString(R.string.school_registration_instruction),
                        context.getResources().getString(R.string.general_ok),
                        new k2.CourseNavigator.DialogListener() {
                            @Override
                            public void onOk() {
                                RegisterAndLoginActivity.this.finish();
                            }
                        });
            } else if (ServerResultCode.STUDENT_EXISTS.equals(result)) {
                CourseNavigator.showMessageDialog(context, context.getResources().getString(R.string.general_error),
                        context.getResources().getString(R.string.school_error_email_registered),
                        context.getResources().getString(R.string.general_ok), null);
            } else {
                CourseNavigator.showMessageDialog(context, context.getResources().getString(R.string.general_error),
                        context.getResources().getString(R.string.school_error_registration),
                        context.getResources().getString(R.string.general_ok), null);
            }
        }

        @Override
        protected void onCancelled() {
            currentTask = null;
            setBusy(false);
        }


    }


    /**
     * Clears any inflated items so the toolbar shows no menu entries; returning true still lets
     * the empty menu be displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        return true;
    }
}
