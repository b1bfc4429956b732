package app.account;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.PreferencesUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The signed-in account and the joined course, as kept in the preferences. */
public final class AccountManager {

    private AccountManager() {
    }

    /** What the server gets instead of the password: hex SHA-256 of its UTF-8 bytes. */
    public static String hashPassword(String password) {
        return sha256Hex(password);
    }

    /** The check value of a server request: hex SHA-256 of its values joined with "|". */
    public static String computeCheck(String[] values) {
        return sha256Hex(String.join("|", values));
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
