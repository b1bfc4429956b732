package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/** The app's one preferences file: the default shared preferences that the settings screen writes. */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** The name of that file, as PreferenceManager names the default preferences. */
    public static String getPreferencesName(Context context) {
        return context.getPackageName() + "_preferences";
    }
}
