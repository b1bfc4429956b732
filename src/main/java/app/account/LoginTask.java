/*
 * Logs an existing user in and acts on the server's answer. buildUrl makes a GET URL from the
 * username, the password hash and a check value. request reads the answer's error code and then
 * marks the email field, saves the credentials and starts sync, or posts DispatchRunnable(this,
 * 14) to the UI thread. onPostExecute and onCancelled both clear the activity's accountService so
 * another attempt can start.
 */
package app.account;

import android.app.Activity;
import android.content.SharedPreferences;

import ads.AdHolder;

import app.util2.AnalyticsTracker;
import app.exercise.DispatchRunnable;

import com.calrilia.allevik.R;
import com.calrilia.allevik.serversync.account.RegisterAndLoginActivity;

import arrays.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.json.JSONObject;

import prefs.PreferencesUtils;

import sync.ServerRequestTask;
import sync.SyncWorker;

public final class LoginTask extends ServerRequestTask {
    public final RegisterAndLoginActivity activity;

    public LoginTask(RegisterAndLoginActivity registerAndLoginActivity, Activity activity, AdHolder adHolder, String username, String password) {
        super(activity, username, AccountManager.hashPassword(password), adHolder);
        this.activity = registerAndLoginActivity;
    }

    @Override
    public final JSONObject request(Void... params) {
        JSONObject response = super.request(params);
        // A response flagged by checkError stops here, before any error code is read.
        if (checkError(response)) {
            return null;
        }
        int errorCode = ServerRequestTask.errorCode(response);
        RegisterAndLoginActivity activity = this.activity;
        // The 8 test comes before the 1 test, so a code for which both hold shows the email-field
        // error and does not sign in.
        if (ArrayUtils.isModeSet(8, errorCode)) {
            // Field updates are posted to the UI thread because request is called from
            // doInBackground.
            activity.runOnUiThread(() -> {
                activity.emailField.setError(activity.getString(R.string.account_error_teacher));
                activity.emailField.requestFocus();
            });
            return null;
        } else if (ArrayUtils.isModeSet(1, errorCode)) {
            // The credentials are written with apply() before SyncWorker.startIfSignedIn is called
            // and the activity is finished.
            SharedPreferences.Editor edit = PreferencesUtils.getPreferences(this.context).edit();
            edit.putString("KEY_SIGNED_IN_USERNAME", this.username);
            edit.putString("KEY_SIGNED_IN_PWD_HASH", this.passwordHash);
            edit.apply();
            SyncWorker.startIfSignedIn(activity.getApplicationContext());
            activity.finish();
            return null;
        } else {
            activity.runOnUiThread(new DispatchRunnable(this, 14));
            return null;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        // request handles the whole result itself, so null is returned and onPostExecute receives
        // null.
        request((Void[]) params);
        return null;
    }

    @Override
    public final void onCancelled() {
        RegisterAndLoginActivity activity = this.activity;
        activity.accountService = null;
        activity.runOnUiThread(() -> activity.setProcessing(false));
    }

    @Override
    public final void onPostExecute(Object result) {
        JSONObject response = (JSONObject) result;
        RegisterAndLoginActivity activity = this.activity;
        // Clearing accountService lets AccountClickListener submit again; response is not used
        // here.
        activity.accountService = null;
        activity.runOnUiThread(() -> activity.setProcessing(false));
    }

    @Override
    public final void configure(HttpURLConnection httpUrlConnection) throws ProtocolException {
        httpUrlConnection.setRequestMethod("GET");
        httpUrlConnection.setDoInput(true);
    }

    @Override
    public final String buildUrl() {
        String passwordHash = this.passwordHash;
        String str = this.username;
        // The check covers the username, the password hash and "6a", the same values the URL
        // sends.
        String[] strArr = {str, passwordHash, "6a"};
        try {
            String check = AccountManager.computeCheck(strArr);
            String str2 = "UTF-8";
            return ServerRequestTask.baseUrl(this.context, "https://server.example") + "/mobilelogin?username=" + URLEncoder.encode(str, str2) + "&pwdhash=" + URLEncoder.encode(passwordHash, str2) + "&version=6a&check=" + check;
        } catch (UnsupportedEncodingException e) {
            AnalyticsTracker.getInstance(this.context);
            AnalyticsTracker.reportException(e);
            return null;
        }
    }
}
