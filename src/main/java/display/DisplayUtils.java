package display;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.Intent;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.db.CompletionFlag;
import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;

import com.calrilia.allevik.R;
import com.calrilia.allevik.settings.SettingsActivity;

/**
 * Helpers for the texts and choices shown to the user.
 */
public abstract class DisplayUtils {

    /**
     * @return up to count distinct elements of the list, drawn at random and kept in list order;
     *         all of them when count is 0 or less or not smaller than the list
     */
    public static ArrayList selectRandom(List list, int count, ExerciseContext context) {
        if (count <= 0 || count >= list.size()) {
            return new ArrayList(list);
        }
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            indexes.add(i);
        }
        boolean[] picked = new boolean[list.size()];
        for (int i = 0; i < count; i++) {
            picked[indexes.remove(((RandomExerciseContext) context).random.nextInt(indexes.size()))] = true;
        }
        ArrayList result = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            if (picked[i]) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    public static ArrayList buildChoices(List list, int count, ExerciseContext context) {
        return selectRandom(list, count, context);
    }

    public static String joinItems(List<String> items, String separator) {
        return String.join(separator, items);
    }

    public static String joinList(List<String> items, String separator) {
        return joinItems(items, separator);
    }

    /**
     * Changes the case of the first letter: lower case if lowerCase is true, else upper case.
     */
    public static String formatLabel(String s, boolean lowerCase) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        String first = s.substring(0, 1);
        return (lowerCase ? first.toLowerCase() : first.toUpperCase()) + s.substring(1);
    }

    public static String formatName(String s, boolean lowerCase) {
        return formatLabel(s, lowerCase);
    }

    public static String formatTitle(String s, boolean lowerCase) {
        return formatLabel(s, lowerCase);
    }

    public static int parseValue(String s) {
        return Integer.parseInt(s);
    }

    /** The general menu: its Settings item opens SettingsActivity. @return whether the item was handled */
    public static boolean handleGeneralMenuItemSelection(MenuItem item, Activity activity) {
        if (item.getItemId() == R.id.menuitem_Settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            return true;
        }
        return false;
    }

    /** @return dp density-independent pixels in pixels */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** @return px pixels in density-independent pixels */
    public static int pxToDp(int px, Context context) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** @return the screen width in density-independent pixels */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /** @return the screen height in density-independent pixels */
    public static int getScreenHeightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    /** @return correct as a whole percentage of total, 0 when total is 0 */
    public static int percentage(int total, int correct) {
        return total == 0 ? 0 : 100 * correct / total;
    }

    public static int getPercentage(int total, int correct) {
        return percentage(total, correct);
    }

    /** @return s, with its first letter in upper case when capitalize is set */
    public static String format(String s, boolean capitalize) {
        if (!capitalize || s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** @return whether the night (dark) theme is on */
    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Shows a message with one button; a null title shows none, a null listener only closes.
     */
    public static void showMessageDialog(Context context, String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message).setPositiveButton(buttonText, listener).create().show();
    }

    /**
     * Asks for confirmation; the listener runs only on the confirming button, "No" just closes.
     */
    public static void showConfirmDialog(Context context, String title, String message, String yesText, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(yesText, listener).setNegativeButton("No", null).create().show();
    }

    /**
     * Shows a waiting message that the user can cancel; cancelling marks flag as completed.
     */
    public static Dialog showCancelableProgressDialog(Activity activity, String title, String message, String cancelText, CompletionFlag flag) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton(cancelText, (d, which) -> flag.completed = true)
                .setOnCancelListener(d -> flag.completed = true)
                .create();
        dialog.show();
        return dialog;
    }

    /** @return seconds as hours and minutes ("1h 5m"), minutes and seconds ("2m 30s") or seconds ("45s") */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return minutes > 0 ? minutes + "m " + seconds % 60 + "s" : seconds + "s";
    }

    /** @return the first millisecond of date's day */
    public static Date startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** @return the last millisecond of date's day */
    public static Date endOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startOfDay(date));
        cal.add(Calendar.DATE, 1);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTime();
    }
}
