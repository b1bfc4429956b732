/*
 * Handles a dialog button press by running one of three preference actions, chosen by the action
 * code fixed at construction. Code 0 signs the user out by clearing stored credentials and course
 * data. Code 1 records that the rate prompt was accepted and opens the app's store page. Any other
 * code records that the rate prompt should not be shown again. The pressed button index is not
 * consulted.
 */
package app.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.account.AccountManager;
import com.google.firebase.auth.FirebaseAuth;
import sync.SyncWorker;
import prefs.PreferencesUtils;
import app.util2.AnalyticsTracker;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final FragmentActivity activity;

    public DialogClickListener(FragmentActivity fragmentActivity, int action) {
        this.action = action;
        this.activity = fragmentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                FragmentActivity fragmentActivity = this.activity;
                SharedPreferences defaultPreferences = PreferencesUtils.getPreferences(fragmentActivity);
                SharedPreferences.Editor edit = defaultPreferences.edit();
                // Putting a null string removes the key from the preferences, so both credentials
                // are gone once apply runs.
                edit.putString("KEY_SIGNED_IN_USERNAME", null);
                edit.putString("KEY_SIGNED_IN_PWD_HASH", null);
                edit.apply();
                // Clears the saved course by passing null or zero for every field.
                AccountManager.saveCourse(fragmentActivity, null, null, null, null, 0L, 0L, null);
                // the sync worker and the cloud user of this account stop too
                SyncWorker.stop();
                FirebaseAuth.getInstance().signOut();
                return;
            case 1:
                FragmentActivity fragmentActivity2 = this.activity;
                // Opens the same preferences file that PreferencesUtils names; mode 0 is
                // MODE_PRIVATE.
                SharedPreferences.Editor edit2 = fragmentActivity2.getSharedPreferences(PreferencesUtils.getPreferencesName(fragmentActivity2), 0).edit();
                edit2.putBoolean("KEY_HOME_RATE_US_CLICKED", true);
                edit2.apply();
                AnalyticsTracker.getInstance(fragmentActivity2);
                // The market scheme URI carrying this package name asks a store app to show the
                // app's details page.
                fragmentActivity2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + fragmentActivity2.getPackageName())));
                return;
            default:
                Context context = this.activity;
                SharedPreferences.Editor edit3 = context.getSharedPreferences(PreferencesUtils.getPreferencesName(context), 0).edit();
                edit3.putBoolean("KEY_RATE_DONT_SHOW_AGAIN", true);
                edit3.apply();
                return;
        }
    }
}
