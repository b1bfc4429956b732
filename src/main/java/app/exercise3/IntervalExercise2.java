/*
 * Parses a semicolon-separated parameter string into a direction, a comma-separated list of
 * interval sizes in semitones and an optional sensitivity and duration pair. It then uses them to
 * name the exercise, to check the exercise against the stored singing range, to pick one random
 * interval per question and to draw that interval's two notes on a staff. The list is kept as the
 * raw string, and parseIntervals turns it into Interval objects each time a name or a question
 * needs them. A direction of zero is resolved to a random sign only when a question is created, so
 * each question can differ.
 */
package app.exercise3;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.List;

import resources.DrawableMap;
import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;
import app.exercise2.Exercise;
import app.exercise2.Question;
import app.allevik.theory.Interval;
import prefs.PreferencesUtils;
import text.StringUtils;
import clefs.DefaultClefs;
import music.theory.Clef;
import music.theory.Note;
import notation.Measure;
import notation.NotationRenderer;

public final class IntervalExercise2 extends Exercise {

    /**
     * Sign selects the variant: above zero is ascending, below zero is descending, and zero means
     * both.
     */
    public final int direction;
    public final String intervalList;
    /**
     * Both stay null unless the parameter string has a third field, and getLongName appends them
     * only when both are set.
     */
    public Integer minSensitivity;
    public Integer minDuration;

    public IntervalExercise2(DBExercise exerciseDescriptor) {
        super(exerciseDescriptor);

        // direction, list
        // direction, list, minSens, minTime
        //<IntervalExercise> ::= direction:Int [";" <Interval> ("," <Interval>)*] [";" minSensitivity:Int ";" minDuration:Int]
        var split = exerciseDescriptor.getParams().split(";");
        // The first field is always required; a missing or non-numeric value throws
        // NumberFormatException.
        this.direction = Integer.parseInt(split[0]);

        if (split.length > 1) {
            this.intervalList = split[1];
        } else {
            // An empty list string stands for "no intervals" and is what parseIntervals maps to an
            // empty list.
            this.intervalList = "";
        }
        // A third field requires a fourth: "0;2,4;10;50" gives sensitivity 10 and duration 50,
        // while a string with exactly three fields throws ArrayIndexOutOfBoundsException.
        if (split.length > 2) {
            minSensitivity = Integer.valueOf(split[2]);
            minDuration = Integer.valueOf(split[3]);
        }
    }

    /**
     * Every interval gets the same direction. An empty list string yields an empty list.
     */
    public static ArrayList<Interval> parseIntervals(int direction, String intervalList) {
        // Example: parseIntervals(-1, "3,7") yields Interval(3, -1) and Interval(7, -1).
        var result = new ArrayList<Interval>();
        // This check is needed because "".split(",") returns one empty element, which parseInt
        // would reject.
        if (intervalList.isEmpty())
            return result;
        var split = intervalList.split(",");
        for (var value : split) {
            var interval = new Interval(Integer.parseInt(value), direction);
            result.add(interval);
        }
        return result;
    }

    /**
     * Returns a message when the largest interval of the exercise does not fit into the
     * user's singing range, or null when it fits.
     */
    @Override
    public String getSubtitle(FragmentActivity activity) {
        SharedPreferences prefs = PreferencesUtils.getPreferences(activity);
        // A value of -1 marks an unset bound; the maximum is read through the preferences name
        // from PreferencesUtils rather than through getPreferences.
        int minNote = prefs.getInt("KEY_SINGING_RANGE_MIN_MIDI_VAL", -1);
        String prefsName = PreferencesUtils.getPreferencesName(activity);
        int maxNote = activity.getSharedPreferences(prefsName, 0).getInt("KEY_SINGING_RANGE_MAX_MIDI_VAL", -1);

        if (minNote != -1 && maxNote != -1) {
            // The range is the difference of the two MIDI values, so 48 to 67 gives 19 semitones.
            int maxLength = maxNote - minNote;
            // The largest list entry is found by a linear scan; the list must be non-empty here,
            // since an empty string would reach parseInt as "".
            var split = this.intervalList.split(",");
            int maxIntervalLength = 0;

            for (var value : split) {
                var current = Integer.parseInt(value);
                if (current > maxIntervalLength) {
                    maxIntervalLength = current;
                }
            }

            // With a range of 19, a largest interval of 24 returns the message, while 12 returns
            // null.
            if (maxIntervalLength > maxLength) {
                return String.format("The range of this exercise is too wide. Both notes of the intervals have to be " +
                        "in your singing range. Please change your singing range to start this exercise. Your singing " +
                        "range is %d semitones and maximal interval in exercise has %d semitones.", maxLength, maxIntervalLength);
            } else {
                return null;
            }
        }

        // This line is reached only when either bound is still -1.
        throw new RuntimeException("canStartExercise must not be called before singing range is set");
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question q, app.allevik.theory.Exercise answer) {
        return "";
    }

    @Override
    public String getLongName(Context context, boolean multipleVariants) {
        String result;
        int i;

        // Ascending intervals only
        if (direction > 0) {
            if (multipleVariants == true) {
                i = R.string.interval_ascending_long;
            } else {
                i = R.string.interval_ascending_short;
            }
            result = DrawableMap.formatWith(context, i, new StringBuilder(""));

            // Descending intervals only
        } else if (direction < 0) {
            if (multipleVariants == true) {
                i = R.string.interval_descending_long;
            } else {
                i = R.string.interval_descending_short;
            }
            result = DrawableMap.formatWith(context, i, new StringBuilder(""));
        } else {

            if (multipleVariants == true) {
                i = R.string.interval_ascending_and_descending_long;
            } else {
                i = R.string.interval_ascending_and_descending_short;
            }
            result = DrawableMap.formatWith(context, i, new StringBuilder(""));
        }

        // Append min. sensitivity and duration if applicable
        if (this.minSensitivity != null && this.minDuration != null) {
            var sensitivity = String.format(", sensitivity range = %d cents, min. duration = %d%%", this.minSensitivity, this.minDuration);
            result = StringUtils.normalize(result).append(sensitivity).toString();
        }

        return result;
    }

    @Override
    public String getShortName(Context context, boolean multipleVariants) {
        // Direction 0 is passed, so the named intervals carry no sign whatever the exercise
        // direction is.
        var intervals = IntervalExercise2.parseIntervals(0, this.intervalList);
        var names = IntervalExercise.describeIntervals(context, intervals);
        return names;
    }

    @Override
    public Question createQuestionWithRange(Context context, int variant, int min, int max, ExerciseContext exerciseContext) {
        var dir = this.direction;
        // One coin flip per question picks -1 or 1, so all intervals parsed for this question
        // share that sign.
        if (dir == 0) {
            dir = ((RandomExerciseContext) exerciseContext).random.nextBoolean() ? -1 : 1;
        }

        ArrayList<Interval> intervals = IntervalExercise2.parseIntervals(dir, this.intervalList);
        var listCount = intervals.size();
        // The index is drawn uniformly from the list, so the list must hold at least one interval.
        var whichChoice = ((RandomExerciseContext) exerciseContext).random.nextInt(listCount);
        var chosen = intervals.get(whichChoice);
        ArrayList choice = new ArrayList<>();
        choice.add(chosen);

        return new Question(this, choice);
    }

    @Override
    public Measure createView(Context context, Question currentQuestion) {
        var interval = (Interval) currentQuestion.getChoice();
        // The choice stored by createQuestionWithRange is read back, and its notes are built from
        // the question's answerNote.
        List notes = interval.getNotes(currentQuestion.answerNote, this);

        Clef[] clefs = DefaultClefs.defaultClefs;
        SharedPreferences prefs = PreferencesUtils.getPreferences(context);

        // The clef index comes from preferences and defaults to 0, the first entry of
        // defaultClefs.
        var firstClefSelection = prefs.getInt("KEY_SINGING_CLEF", 0);
        var firstClef = DefaultClefs.defaultClefs[firstClefSelection];

        var notatonRenderer = new NotationRenderer();
        notatonRenderer.initScore(1, context);
        notatonRenderer.addClef(firstClef, 0);
        // Only the first two notes are drawn, which means the interval's start and end notes.
        notatonRenderer.addNote((Note) notes.get(0), null, false, true);
        notatonRenderer.addNote((Note) notes.get(1), null, false, true);

        var measure = (Measure)notatonRenderer.scoreView;
        return measure;
    }

    @Override
    public boolean isTimed() {
        return false;
    }

    @Override
    public int getScore(Question currentQuestion) {
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question currentQuestion) {
        return null;
    }
}
