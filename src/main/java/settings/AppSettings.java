package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;

import allevik.data.ExerciseDatabase;
import app.exercise2.Exercise;
import app.training2.ExerciseUtilsKt;
import music.theory.Clef;
import music.theory.Note;
import prefs.PreferencesUtils;

/** Settings read in several places: the clef for a note list, theory mode names, statistics range and grouping. */
public final class AppSettings {

    private AppSettings() {
    }

    /** The clef a list of notes is shown in: treble when the notes lie around or above middle C, else bass. */
    public static Clef chooseClef(ArrayList notes) {
        if (notes == null || notes.isEmpty()) {
            return Clef.TREBLE;
        }
        int sum = 0;
        for (Object o : notes) {
            sum += ((Note) o).toMidi();
        }
        return sum / notes.size() >= 60 ? Clef.TREBLE : Clef.BASS;
    }

    /** Name of a theory exercise mode: 0 no accidentals, 1 accidentals, 2 double accidentals. */
    public static String getModeName(int mode, Context context) {
        switch (mode) {
            case 0:
                return context.getString(R.string.theory_mode_naturals);
            case 1:
                return context.getString(R.string.theory_mode_accidentals);
            default:
                return context.getString(R.string.theory_mode_double_accidentals);
        }
    }

    /** Statistics range 1..4 (7, 30, 90 days, all); the preference holds its ordinal. */
    public static int getStatisticsRange(Context context) {
        int ordinal = PreferencesUtils.getPreferences(context).getInt("KEY_STATISTICS_RANGE", 1);
        return Math.max(0, Math.min(ordinal, 3)) + 1;
    }

    /** Group-by 1..4 (days, weeks, months, years); the preference holds its ordinal. */
    public static int getGroupBy(Context context) {
        int ordinal = PreferencesUtils.getPreferences(context).getInt("KEY_STATISTICS_GROUP_BY", 0);
        return Math.max(0, Math.min(ordinal, 3)) + 1;
    }

    public static void setGroupBy(int groupBy, Context context) {
        SharedPreferences.Editor editor = PreferencesUtils.getPreferences(context).edit();
        editor.putInt("KEY_STATISTICS_GROUP_BY", groupBy - 1);
        editor.apply();
    }

    /** The coarsest grouping the range allows: days for 7 days, weeks for 30, months for 90, years for all. */
    public static int getMaxGroupBy(Context context) {
        return getStatisticsRange(context);
    }

    /** A session's exercise as HTML for the sessions list: the type in bold, then the title. */
    public static String getDetail(Context context, long exerciseId) {
        DBExercise row = ExerciseDatabase.getInstance(context).getExerciseById(exerciseId);
        Exercise exercise = ExerciseUtilsKt.createExercise(row);
        String title = exercise.title == null || exercise.title.isEmpty()
                ? exercise.getShortName(context, false) : exercise.getLocalizedTitle(context);
        return "<b>" + TextUtils.htmlEncode(exercise.type.loadName(context)) + "</b><br>" + TextUtils.htmlEncode(title);
    }
}
