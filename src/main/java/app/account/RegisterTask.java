/*
 * Registers a new account on the server and shows the outcome in a dialog. As with login, only a
 * hashed password is sent. The URL also carries the name, the newsletter choice and tos=1, and the
 * check covers the name as well. onPostExecute clears the activity's accountService and turns
 * processing off. Unless checkError flags the response, it then picks one of three dialogs from
 * the error code.
 */
package app.account;

import android.app.Activity;
import android.content.Context;


import ads.AdHolder;

import app.util2.AnalyticsTracker;
import app.exercise.DispatchAdapter;

import app.account.AccountManager;

import com.calrilia.allevik.R;
import com.calrilia.allevik.serversync.account.RegisterAndLoginActivity;

import arrays.ArrayUtils;

import display.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.json.JSONObject;

import sync.ServerRequestTask;

public final class RegisterTask extends ServerRequestTask {
    public final RegisterAndLoginActivity activity;
    public final String name;
    public final boolean newsletter;

    public RegisterTask(RegisterAndLoginActivity registerAndLoginActivity, Activity activity, AdHolder adHolder, String username, String password, String name, boolean newsletter) {
        // The plain password goes only to AccountManager.hashPassword; the superclass receives the
        // hash.
        super(activity, username, AccountManager.hashPassword(password), adHolder);
        this.activity = registerAndLoginActivity;
        this.name = name;
        this.newsletter = newsletter;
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
        // accountService is cleared first, so a retry is possible even while a dialog is shown
        // below.
        activity.accountService = null;
        activity.runOnUiThread(() -> activity.setProcessing(false));
        if (!checkError(response)) {
            int errorCode = ServerRequestTask.errorCode(response);
            // The 1 test runs before the 2 test, so it wins if both hold. Its dialog's OK button
            // runs DispatchAdapter(this, 18), while the two error dialogs pass a null listener.
            if (ArrayUtils.isModeSet(1, errorCode)) {
                Context context = this.context;
                DisplayUtils.showMessageDialog(context, context.getResources().getString(R.string.school_registration_title), context.getResources().getString(R.string.school_registration_instruction), context.getResources().getString(R.string.general_ok), (dialog, which) -> new DispatchAdapter(this, 18).apply());
            } else if (ArrayUtils.isModeSet(2, errorCode)) {
                Context context2 = this.context;
                DisplayUtils.showMessageDialog(context2, context2.getResources().getString(R.string.general_error), context2.getResources().getString(R.string.school_error_email_registered), context2.getResources().getString(R.string.general_ok), null);
            } else {
                Context context3 = this.context;
                DisplayUtils.showMessageDialog(context3, context3.getResources().getString(R.string.general_error), context3.getResources().getString(R.string.school_error_registration), context3.getResources().getString(R.string.general_ok), null);
            }
        }
    }

    @Override
    public final void configure(HttpURLConnection httpUrlConnection) throws ProtocolException {
        httpUrlConnection.setRequestMethod("GET");
        httpUrlConnection.setDoInput(true);
    }

    @Override
    public final String buildUrl() {
        String name = this.name;
        String str3 = this.passwordHash;
        String str = this.username;
        // The check is computed over the username, the hash, "6a" and the name, the same values
        // placed in the URL.
        String[] strArr = {str, str3, "6a", name};
        try {
            String check = AccountManager.computeCheck(strArr);
            StringBuilder sb = new StringBuilder(ServerRequestTask.baseUrl(this.context, "https://server.example") + "/mobileregister?username=");
            String str2 = "UTF-8";
            sb.append(URLEncoder.encode(str, str2));
            sb.append("&pwdhash=");
            sb.append(URLEncoder.encode(str3, str2));
            sb.append("&name=");
            sb.append(URLEncoder.encode(name, str2));
            sb.append("&newsletter=");
            // newsletter is sent as "1" or "0". tos is always 1, which fits the submit path that
            // requires the terms checkbox in register mode.
            sb.append(this.newsletter ? "1" : "0");
            sb.append("&tos=1&version=6a&check=");
            sb.append(check);
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            AnalyticsTracker.getInstance(this.context);
            AnalyticsTracker.reportException(e);
            return null;
        }
    }
}
