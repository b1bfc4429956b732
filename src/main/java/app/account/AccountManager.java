package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PreferencesUtils;

/** The signed-in account and the joined course, as kept in the preferences. */
public final class AccountManager {

    private AccountManager() {
    }

    /** Signed in when both the username and the password hash are stored (as SyncWorker.startIfSignedIn tests). */
    public static boolean isSignedIn(SharedPreferences preferences) {
        String username = preferences.getString("KEY_SIGNED_IN_USERNAME", "");
        String pwdHash = preferences.getString("KEY_SIGNED_IN_PWD_HASH", "");
        return username != null && !username.isEmpty() && pwdHash != null && !pwdHash.isEmpty();
    }

    /** Courses come through the account, so they are available to signed-in users. */
    public static boolean isCourseEnabled(SharedPreferences preferences) {
        return isSignedIn(preferences);
    }

    public static String getCourseName(Context context) {
        return PreferencesUtils.getPreferences(context).getString("KEY_COURSE_NAME", "");
    }

    /** Stores the joined course; all nulls and zeros clear it. */
    public static void saveCourse(Context context, String courseId, String courseCode, String courseName,
                                  String teacherName, long startDate, long endDate, String introduction) {
        SharedPreferences.Editor editor = PreferencesUtils.getPreferences(context).edit();
        editor.putString("KEY_COURSE_ID", courseId);
        editor.putString("KEY_COURSE_CODE", courseCode);
        editor.putString("KEY_COURSE_NAME", courseName);
        editor.putString("KEY_TEACHER_NAME", teacherName);
        editor.putLong("KEY_COURSE_START_DATE", startDate);
        editor.putLong("KEY_COURSE_END_DATE", endDate);
        editor.putString("KEY_COURSE_INTRODUCTION", introduction);
        editor.apply();
    }
}
