/*
 * Generates random rhythms that exactly fill a set number of bars in a given time signature, and
 * renders them as a single scaled staff. The constructor keeps the allowed note and rest
 * durations, and getElementList and getRestList wrap them in fresh Note and Rest objects.
 * createQuestionWithRange draws from those lists into an IntervalStack. It rejects any element
 * that would cross a bar line and never follows a rest with another rest. The finished stack is
 * wrapped in a BarExercise, which getPlayerDescriptor draws. createView draws an empty stack
 * through buildScoreFromList, so only the time signature is shown.
 */
package app.exercise3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.Iterator;

import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;
import app.exercise2.Exercise;
import app.exercise2.Question;
import arrays.ArrayUtils;
import display.DisplayUtils;
import text.StringUtils;
import music.theory.IntPair;
import music.theory.IntervalStack;
import music.theory.NoteDuration;
import music.theory.Note;
import music.theory.Playable;
import music.theory.Rest;
import music.theory.PlacedInterval;
import notation.Measure;
import notation.NotationRenderer;
import notation.ScoreStyle;
import app.allevik.theory.BarExercise;
import app.allevik.theory.MusicUtils;
import app.ui.Ratio;

public final class RhythmExercise extends Exercise {

    /**
     * Holds NoteDuration values for notes; rests holds the same kind of value for rests.
     */
    public final ArrayList elements;
    public final ArrayList rests;
    public final int bars;
    /**
     * The first value is beats per bar and the second is the beat unit.
     */
    public final IntPair timeSignature;

    //<RhythmExercise> ::= element_list_noRests ";" element_list_rests ";" bars ";" beats ";" beatUnit
    public RhythmExercise(DBExercise exerciseDescriptor) {
        super(exerciseDescriptor);

        var split = exerciseDescriptor.getParams().split(";");

        // An empty field must give an empty array because "".split(",") would yield one empty
        // entry for NoteDuration.parse.
        var noRestsList = split[0].length() == 0 ? new String[0] : split[0].split(",");
        var restsList = split[1].length() == 0 ? new String[0] : split[1].split(",");

        this.elements = new ArrayList<NoteDuration>();
        this.rests = new ArrayList<NoteDuration>();

        for (String value : noRestsList) {
            var noteDuration = NoteDuration.parse(value);
            var noteType = noteDuration.type;
            // Only durations whose type index is 3 or higher are kept; the others are dropped
            // without an error.
            if (ArrayUtils.getTypeIndex(noteType) >= 3) {
                this.elements.add(noteDuration);
            }
        }

        for (String value : restsList) {
            var noteDuration = NoteDuration.parse(value);
            var noteType = noteDuration.type;
            if (ArrayUtils.getTypeIndex(noteType) >= 3) {
                this.rests.add(noteDuration);
            }
        }

        // Fields three to five are required; fewer fields throw ArrayIndexOutOfBoundsException.
        this.bars = Integer.parseInt(split[2]);
        this.timeSignature = new IntPair(Integer.parseInt(split[3]), Integer.parseInt(split[4]));
    }

    // <RhythmExercise> params generator from string arrays
    public static String buildParams(String[] values, String[] rests, int noOfBars) {
        // Produces the field order the constructor reads: note list, rest list, bar count, then a
        // time signature completed with "4;4" by appendIfMissing.
        StringBuilder params = new StringBuilder("");

        StringBuilder noRestList = StringUtils.normalize(MusicUtils.appendTwo(String.join(",", values), ";", params));

        return StringUtils.appendIfMissing(MusicUtils.appendTwo(String.join(",", rests), ";", noRestList) + noOfBars + ";", "4;4");
    }

    @Override
    public int getVariantCount() {
        return 0x1;
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question q, app.allevik.theory.Exercise answer) {
        return "";
    }

    @Override
    public Measure getPlayerDescriptor(Context context,Question currentQuestion) {

        var interval = (BarExercise)currentQuestion.getChoice();
        var scoreRenderer = new NotationRenderer();
        var style = new ScoreStyle(context);
        var measure = new Measure(style, 1, true);
        scoreRenderer.scoreView = measure;

        scoreRenderer.staffAccidentals = null;
        scoreRenderer.hardwareAccelerated = true;

        // The thresholds are the same as in buildScoreFromList: 9 elements give scale 1.0, 15 give
        // 0.6 and 25 give 0.5.
        var intervals = interval.measure;
        int items = intervals.intervals.size();
        if (items < 10) {
            measure.style.setScale(1.0f);
        }
        else if (intervals.intervals.size() < 20) {
            measure.style.setScale(0.6f);
        }
        else  {
            measure.style.setScale(0.5f);
        }
        measure.style.compact = true;

        scoreRenderer.addTimeSignature(this.timeSignature);
        // The flag is false here, unlike the true passed in buildScoreFromList.
        scoreRenderer.addEvents(intervals, false);
        return (Measure)scoreRenderer.scoreView;
    }

    // Bar count and time signature
    @Override
    public String getLongName(Context context, boolean multipleVariants) {
        String result = "";
        // For 2 bars in 3/4 this reads the plural bars text, then ", 3/4" and the time-signature
        // suffix.
        return StringUtils.normalize(result)
                .append(context.getResources().getQuantityString(R.plurals.rhythm_exercise_bars, bars,  bars))
                .append(", ")
                .append(timeSignature.first)
                .append("/")
                .append(timeSignature.second)
                .append(context.getString(R.string.rhythm_exercise_time_sig))
                .toString();
    }

    // Note values, followed by the rest values if there are any
    @Override
    public String getShortName(Context context, boolean multipleVariants) {
        String result = "";
        ArrayList<String> appendedList = new ArrayList<>();
        // getElementList wraps each duration in a Note, which is why each entry is cast to Note.
        var noteList = this.getElementList();
        for(Object n: noteList) {
            var name = ((Note) n).duration.getLocalizedName(context) + context.getString(R.string.rhythm_exercise_title_elements_suffix);
            appendedList.add(name);
        }
        var andString = " " + context.getString(R.string.general_and) + " ";
        result = DisplayUtils.joinList(appendedList, andString);

        result = StringUtils.normalize(result)
                .append(context.getString(R.string.rhythm_exercise_title_notes))
                .toString();

        // Add rests notes
        var restList = this.getRestList();
        // The rest part, with its own suffix, is added only when at least one rest value was kept.
        if(restList.size() > 0) {
            result = StringUtils.appendIfMissing(result, ", ");
            appendedList = new ArrayList<>();
            for(Object r: restList) {
                var name = ((Rest) r).duration.getLocalizedName(context) + context.getString(R.string.rhythm_exercise_title_elements_suffix);
                appendedList.add(name);
            }
            result = StringUtils.normalize(result)
                    .append(DisplayUtils.joinList(appendedList, andString))
                    .toString();
            result = StringUtils.normalize(result)
                    .append(context.getString(R.string.rhythm_exercise_title_rests))
                    .toString();
        }

        result = DisplayUtils.formatTitle(result, false);
        return result;
    }

    @Override
    public int getQuestionsPerSet() {
        return 0;
    }

    @Override
    public Question createQuestionWithRange(Context context, int variant, int min, int max, ExerciseContext exerciseContext) {

        // Ends with at most one BarExercise; if all 1000 attempts fail, the question carries an
        // empty list.
        ArrayList events = new ArrayList<BarExercise>();

        // We need multiple tries, in case the generator fails.
        for (int j = 0; j < 1000; j++) {

            // Length that the generated bars have to fill
            Ratio valueCap = new Ratio(timeSignature.first, timeSignature.second).multiply(new Ratio(bars, 1));
            IntervalStack intervalStack = new IntervalStack(timeSignature);
            boolean isRest = false;

            // Infinitive loops handling
            int loops = 1000;

            // Picking stops once the total reaches the cap, or after 1000 picks, counting rejected
            // ones.
            while (intervalStack.total().compareTo(valueCap) < 0 && loops > 0) {
                ArrayList pickList;

                if(isRest) {
                    // After an accepted rest only notes are offered, so two rests never follow
                    // each other.
                    pickList = this.getElementList();
                } else {
                    pickList = new ArrayList<>();
                    pickList.addAll(this.getElementList());
                    pickList.addAll(this.getRestList());
                }

                var p = pickList.size();
                // An empty pick list ends this attempt, so nextInt is never called with zero.
                if (p == 0) {
                    break;
                }
                var element = (Playable) pickList.get(((RandomExerciseContext) exerciseContext).random.nextInt(p));
                // The element is appended first and checked afterwards. Earlier elements have
                // already passed, so only this last one can fail and be removed.
                intervalStack.addInterval(element);
                int ok = 1;

                // Every element has to end in the bar it starts in (or exactly on the next bar line), else the last element is taken back
                var innerIntervalStack = intervalStack.intervals;
                Iterator i1 = innerIntervalStack.iterator();

                while (i1.hasNext()) {
                    var placedInterval = (PlacedInterval) i1.next();
                    // start and end counted in bars
                    var start = placedInterval.position.multiply(new Ratio(intervalStack.root.second, intervalStack.root.first));
                    var end = placedInterval.position
                            .advance(placedInterval.interval.toFraction(), true)
                            .multiply(new Ratio(intervalStack.root.second, intervalStack.root.first));

                    // A quarter at 1/2 in 3/4 spans bars 0.67 to 1.0 and passes because it ends
                    // exactly on the bar line. A half at 1/2 ends at 1.33 and is removed.
                    if ((int)start.doubleValue() == (int)end.doubleValue() ||
                        ((int)start.doubleValue() + 1) == ((int)end.doubleValue()) && (end.doubleValue() - (int)end.doubleValue() == 0)) {
                        ok = 1;
                    } else {
                        innerIntervalStack.remove(innerIntervalStack.size() - 1);
                        ok = 0;
                        break;
                    }
                }
                if (ok == 1) {
                    // Only accepted elements update isRest, so a rejected pick keeps the previous
                    // state.
                    isRest = element instanceof Rest;
                }
                loops--;
            }

            // Only an exact fill is kept; an attempt that stopped short, through an empty pick
            // list or exhausted picks, leads to a fresh attempt.
            var constructedBar = intervalStack.total().compareTo(valueCap) == 0 ? new BarExercise(intervalStack) : null;
            if (constructedBar != null) {
                events.add(constructedBar);
                break;
            }
        }

        return new Question(this, events);
    }

    @Override
    public Measure createView(Context context, Question currentQuestion) {
        var intervalStack = new IntervalStack(this.timeSignature);
        // The stack is empty, so the view shows just the time signature.
        return buildScoreFromList(context, intervalStack);
    }

    @Override
    public int getScore(Question currentQuestion) {
        var scoreId = R.dimen.training_fragment_input_buttons_text_size_small;
        return scoreId;
    }

    @Override
    public boolean isTimed() {
        return false;
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question currentQuestion) {
        return activity.getResources().getString(R.string.training_caption_rhythm_dict);
    }

    public ArrayList getElementList() {
        var result = new ArrayList<Note>();
        var notes = this.elements;

        for (Object i : notes) {
            var note = (NoteDuration) i;
            // Every duration becomes a Note with the same fixed pitch arguments, so only the
            // duration differs between elements.
            result.add(new Note(6, 4, 5, note));
        }
        return result;
    }

    public ArrayList getRestList() {
        var result = new ArrayList<Rest>();
        var notes = this.rests;

        for (Object i : notes) {
            var note = (NoteDuration) i;
            result.add(new Rest(note));
        }
        return result;
    }

    /**
     * Draws the given stack on one compact measure with the exercise's time signature and scales
     * it by element count.
     */
    public Measure buildScoreFromList(Context context, IntervalStack intervalStack) {

        var scoreRenderer = new NotationRenderer();
        var style = new ScoreStyle(context);
        var measure = new Measure(style, 1, true);
        scoreRenderer.scoreView = measure;

        scoreRenderer.staffAccidentals = null;
        scoreRenderer.hardwareAccelerated = true;

        var intervals = intervalStack.intervals;
        int items = intervals.size();
        if (items < 10) {
            measure.style.setScale(1.0f);
        }
        else if (intervals.size() < 20) {
            measure.style.setScale(0.6f);
        }
        else  {
            measure.style.setScale(0.5f);
        }
        measure.style.compact = true;

        scoreRenderer.addTimeSignature(this.timeSignature);
        scoreRenderer.addEvents(intervalStack, true);
        return (Measure)scoreRenderer.scoreView;
    }
}
