/*
 * Builds interval-recognition questions: a starting note is drawn and an interval from a
 * configured set is played harmonically or melodically. The params give the direction, the
 * harmonic flag and a comma list of interval ids. parseIntervals turns that list into Interval
 * objects, both for counting variants and, with a chosen direction, for building questions.
 * describeIntervals turns the set into a short caption by grouping minor/major pairs or a run from
 * one half tone upward, and falls back to a plain list when the caption reaches 41 characters.
 */
package app.exercise3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.allevik.theory.Interval;
import app.exercise2.Exercise;
import app.exercise2.Question;
import app.notation.element.TextElement;
import app.training2.ExerciseUtilsKt;
import settings.AppSettings;
import music.theory.Note;
import notation.Measure;
import notation.NotationRenderer;
import text.StringUtils;
import resources.DrawableMap;
import display.DisplayUtils;
import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;

public final class IntervalExercise extends Exercise {

    /**
     * Positive and negative values select the ascending and descending captions in getLongName;
     * zero makes createQuestionWithRange pick a random sign for each question.
     */
    public final int direction;
    public final boolean harmonic;
    /**
     * Comma list of interval ids; empty when params has only two fields.
     */
    public final String intervalParams;

    public IntervalExercise(DBExercise exercise) {
        super(exercise);
        // Params layout is direction;harmonic flag;optional interval list, and harmonic is true
        // only when field 1 parses to exactly 1.
        String[] parts = exercise.getParams().split(";");
        this.direction = Integer.parseInt(parts[0]);
        this.harmonic = Integer.parseInt(parts[1]) == 1;

        if (parts.length > 2) {
            this.intervalParams = parts[2];
        }
        else {
            this.intervalParams = "";
        }
    }

    /**
     * Each comma entry must be an integer. An empty params string yields an empty list.
     */
    public static ArrayList<Interval> parseIntervals(int direction, String params) {
        ArrayList<Interval> intervalList = new ArrayList<>();
        if (params.isEmpty())
            return intervalList;
        String[] intervalIdsStr = params.split(",");
        for (String intervalIdxStr : intervalIdsStr) {
            // Each id becomes Interval(id, direction), so "1,3" gives two intervals; an entry that
            // is not an integer throws NumberFormatException.
            int intervalIdx = Integer.parseInt(intervalIdxStr);
            Interval interval = new Interval(intervalIdx, direction);
            intervalList.add(interval);
        }
        return intervalList;
    }

    //build description for interval list
    public static String describeIntervals(Context context, ArrayList<Interval> intervalParams) {

        if (intervalParams.isEmpty())
            return "";

        //general goal: compress sequential intervals of the same type, like "minor2, major2", but leave others as is, like "aug5"

        //step #1: get rid of sequences of similar intervals, like "minor2, major2"
        ArrayList<String> labelParts = new ArrayList<>();

        //check if the whole list is sequential
        ArrayList<Interval> tmpParams = new ArrayList<>(intervalParams);
        // Sorts a copy by half tones, so the caller's order is kept for the plain fallback below.
        Collections.sort(tmpParams, Comparator.comparingInt((Interval interval) -> interval.halfTones));
        int intervalNr = 0; //check if sorted intervals contain all successive numbers
        // Counts how many sorted intervals match 1, 2, 3, ... half tones from the start; half
        // tones 1,2,3,5 stop the count at 3.
        for (Interval params : tmpParams) {
            if (params.halfTones != intervalNr + 1)
                break; //not sequential
            intervalNr++;
        }

        String label;
        //sequential list & enough intervals
        if (intervalNr > 4 && intervalNr == tmpParams.size()) {
            final Interval goalInterval = (Interval) StringUtils.getFromEnd(1, tmpParams);
            String goalIntervalLabel = goalInterval.toLabel(context, null, 0);
            // For a Slovak locale the label's final 'a' becomes 'u' and, in a label of several
            // words, 'á' becomes 'ú' in the first word; only the first two words are kept.
            if (Locale.getDefault().getLanguage().toLowerCase().equals("sk")) {
                if (goalIntervalLabel.endsWith("a"))
                    goalIntervalLabel = goalIntervalLabel.substring(0, goalIntervalLabel.length() - 1) + "u";

                String[] goalIntervalLabelParts = goalIntervalLabel.split(" ");
                if (goalIntervalLabelParts.length > 1) {
                    goalIntervalLabelParts[0] = goalIntervalLabelParts[0].replace('á', 'ú');
                    goalIntervalLabel = goalIntervalLabelParts[0] + " " + goalIntervalLabelParts[1];
                }
            }
            label = String.format(context.getResources().getString(R.string.intervals_up_to), goalIntervalLabel);
        }
        else {
            //not sequential or not enough intervals

            for (int i = 0; i < tmpParams.size(); ) {
                String partLabel = null;
                // Looks at the current and next sorted intervals; a minor/major pair of seconds,
                // thirds, sixths or sevenths becomes one group label, and both intervals are
                // consumed.
                if (i < tmpParams.size() - 1) {
                    List<Interval> interval2 = tmpParams.subList(i, i + 2);
                    if (interval2.contains(Interval.minor2) && interval2.contains(Interval.major2)) {
                        partLabel = context.getResources().getString(R.string.intervals_seconds);
                    }
                    else if (interval2.contains(Interval.minor3) && interval2.contains(Interval.major3)) {
                        partLabel = context.getResources().getString(R.string.intervals_thirds);
                    }
                    else if (interval2.contains(Interval.minor6) && interval2.contains(Interval.major6)) {
                        partLabel = context.getResources().getString(R.string.intervals_sixths);
                    }
                    else if (interval2.contains(Interval.minor7) && interval2.contains(Interval.major7)) {
                        partLabel = context.getResources().getString(R.string.intervals_sevenths);
                    }
                }

                boolean skipTwo = partLabel != null;
                if (!skipTwo) {
                    // Any other interval keeps its own label, so minor3, major3, minor6 gives the
                    // thirds label and the minor sixth label, joined with the localized "and".
                    partLabel = tmpParams.get(i).toLabel(context, null, 0);
                }
                labelParts.add(partLabel);

                //move to next interval (skip 2 items or 1)
                i += skipTwo ? 2 : 1;
            }

            //step #2: join the parts
            String and = context.getString(R.string.general_and);
            label = DisplayUtils.joinItems(labelParts, " " + and + " ");
        }

        //step #3: ensure that list is not too long
        if (label.length() < 0x29) {
            return DisplayUtils.formatLabel(label, false);
        }
        else {
            //plain list of items
            return ExerciseUtilsKt.joinIntervalNames(context, intervalParams);
        }
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question question, app.allevik.theory.Exercise correctAnswer) {
        // The correct answer's description is wrapped in the caption resource; a null or empty
        // description gives an empty string.
        String label = correctAnswer.describe(activity, this);
        if (label != null && label.length() > 0) {
            label = activity.getResources().getString(R.string.training_caption_correct_answer_detail_intervals, label);
            return label;
        }
        else {
            return "";
        }
    }

    @Override
    public int getVariantCount() {
        // Direction 0 is used only for counting, and the count equals the number of listed ids.
        ArrayList<Interval> intervals = parseIntervals(0, intervalParams);
        return intervals.size();
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question question) {
        Interval interval = (Interval) question.getChoice();
        // The interval's notes start at the answer note and also choose the clef. A harmonic
        // question adds both notes as one chord; a melodic one adds the first two notes one after
        // the other.
        List<Note> notes = interval.getNotes(question.answerNote, this);
        music.theory.Clef clef = AppSettings.chooseClef((ArrayList<Note>) interval.getNotes(question.answerNote, this));
        NotationRenderer renderer = NotationRenderer.create(context, clef, null, null);
        if (harmonic) {
            renderer.addChord(notes, new Integer[] {null}, 0.5f);
        }
        else {
            renderer.addNote(notes.get(0), null, false, true);
            renderer.addNote(notes.get(1), null, false, true);
        }
        return (Measure) renderer.scoreView;
    }

    //get immediate exercise description
    @Override
    public String getLongName(Context context, boolean enableLinks) {
        String descr;
        if (harmonic) {
            descr = enableLinks
                    ? DrawableMap.formatString(context, R.string.intervals_harmonic_long, new StringBuilder(""))
                    : DrawableMap.formatString(context, R.string.intervals_harmonic_short, new StringBuilder(""));
        }
        else {
            descr = enableLinks
                    ? DrawableMap.formatString(context, R.string.intervals_melodic_long, new StringBuilder(""))
                    : DrawableMap.formatString(context, R.string.intervals_melodic_short, new StringBuilder(""));
        }
        // Melodic exercises with a nonzero direction add the ascending or descending text, using
        // descr with ", " from withSuffix as the prefix; harmonic exercises and direction 0 return
        // descr alone.
        if (!harmonic) {
            if (direction > 0) {
                String prefix = StringUtils.withSuffix(descr, ", ");
                if (enableLinks) {
                    return DrawableMap.formatString(context, R.string.interval_ascending_long, StringUtils.toBuilder(prefix));
                }
                return DrawableMap.formatString(context, R.string.interval_ascending_short, StringUtils.toBuilder(prefix));
            }
            if (direction < 0) {
                String prefix = StringUtils.withSuffix(descr, ", ");
                if (enableLinks) {
                    return DrawableMap.formatString(context, R.string.interval_descending_long, StringUtils.toBuilder(prefix));
                }
                return DrawableMap.formatString(context, R.string.interval_descending_short, StringUtils.toBuilder(prefix));
            }
        }
        return descr;
    }

    //get description shown in exercise tree
    @Override
    public String getShortName(Context context, boolean enableLinks) {
        ArrayList<Interval> intervals = parseIntervals(0, intervalParams);
        return describeIntervals(context, intervals);
    }

    //create random question
    @Override
    public Question createQuestionWithRange(Context context, int variantsCount, int rangeIdx1, int rangeIdx2, ExerciseContext exerciseContext) {
        int direction;

        // Harmonic questions always use +1. Melodic ones use the stored direction, or a coin flip
        // for each question when it is 0, which needs a RandomExerciseContext.
        if (harmonic) {
            direction = +1;
        }
        else {
            if (this.direction != 0) {
                direction = this.direction;
            }
            else {
                direction = ((RandomExerciseContext) exerciseContext).random.nextBoolean() ? -1 : +1;
            }
        }

        ArrayList<Interval> intervals = parseIntervals(direction, intervalParams);

        //choose N intervals
        ArrayList<Interval> charts = DisplayUtils.selectRandom(intervals, variantsCount, exerciseContext);

        return new Question(this, charts);
    }

    @Override
    public Measure createView(Context context, Question question) {
        Interval interval = (Interval) question.getChoice();
        music.theory.Clef clef = AppSettings.chooseClef((ArrayList<Note>) interval.getNotes(question.answerNote, this));
        NotationRenderer renderer = NotationRenderer.create(context, clef, null, null);
        // Only the answer note is drawn; the TextElement on staff 0 reserves the slot for the
        // answer.
        renderer.addNote(question.answerNote, null, false, true);

        //dummy element for the future answer slot
        TextElement dummyEl = new TextElement();
        ((Measure) renderer.scoreView).addItem(dummyEl, 0);
        return (Measure) renderer.scoreView;
    }

    @Override
    public int getScore(Question question) {
        // Up to four choices use the large button text size, and more choices use the small one.
        if (question.choices.size() <= 4) {
            return R.dimen.training_fragment_input_buttons_text_size_large;
        }
        else {
            return R.dimen.training_fragment_input_buttons_text_size_small;
        }
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question question) {
        return activity.getResources().getString(R.string.training_caption_intervals_ident);
    }

    @Override
    public boolean isTimed() {
        return false;
    }
}
