package purchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import prefs.PreferencesUtils;

/** Purchase state as BillingLifecycle stores it in the preferences, and the exercise-list sorting. */
public final class PurchaseUtils {

    private PurchaseUtils() {
    }

    /** Premium when any of the four flags that BillingLifecycle writes is set. */
    public static boolean isPremium(SharedPreferences preferences) {
        return preferences.getBoolean("KEY_PREMIUM_UPGRADE_STATUS", false)
                || preferences.getBoolean("KEY_PREMIUM_UPGRADE_STATUS_YEARLY", false)
                || preferences.getBoolean("KEY_PREMIUM_UPGRADE_STATUS_YEARLY_10_00", false)
                || preferences.getBoolean("KEY_PREMIUM_UPGRADE_STATUS_MONTHLY", false);
    }

    public static boolean isPremium(Context context) {
        return isPremium(PreferencesUtils.getPreferences(context));
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferencesUtils.getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Sort type 1..4; the preference holds its ordinal. */
    public static int getExerciseListSortType(Context context) {
        return PreferencesUtils.getPreferences(context).getInt("KEY_EXERCISE_LIST_SORT_TYPE", 0) + 1;
    }

    public static boolean isExerciseListSortAscending(Context context) {
        return PreferencesUtils.getPreferences(context).getBoolean("KEY_EXERCISE_LIST_SORT_ASC", true);
    }
}
