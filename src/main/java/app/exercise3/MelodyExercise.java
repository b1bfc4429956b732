/*
 * Builds random melodies as sequences of signed intervals taken from an allowed set. Each melody
 * must stay within span limits derived from the given note range. The constructor reads a note
 * count, either an explicit interval list or one maximum size, and a direction.
 * createQuestionWithRange retries generation up to 100 times and stores the resulting Melody as
 * the question's choice. createView then shows only the starting note, while getPlayerDescriptor
 * renders every note of the melody, and both use the clef chosen from the melody's notes.
 */
package app.exercise3;

import android.content.Context;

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
import app.allevik.theory.Melody;
import app.notation.element.TextElement;
import settings.AppSettings;
import app.training2.ExerciseUtilsKt;
import music.theory.Note;
import notation.Measure;
import notation.NotationRenderer;

public final class MelodyExercise extends Exercise {
    /**
     * This is the number of intervals in a melody, so a melody has noteCount + 1 notes.
     */
    public final int noteCount;
    /**
     * Holds the allowed unsigned interval sizes; signs are applied only during generation.
     */
    public final int[] intervals;
    public final int direction;

    //<MelodyExercise> ::= count:Int ";" (<Interval> ("," <Interval>)+ | maxInterval:Int) ";" direction:Int
    public MelodyExercise(DBExercise exerciseDescriptor) {
        super(exerciseDescriptor);

        var split = exerciseDescriptor.getParams().split(";");

        this.noteCount = Integer.parseInt(split[0]);
        var intervals = split[1].split(",");

        // A single entry is read as a maximum: "5" becomes {1, 2, 3, 4, 5}. An empty field also
        // lands here with max 0 and gives an empty array, so a list of exactly one explicit
        // interval cannot be expressed.
        if (intervals.length == 1) {
            var max = !split[1].isEmpty() ? Integer.parseInt(split[1]) : 0;
            this.intervals = new int[max];
            for (int i = 0; i < this.intervals.length; ++i) {
                this.intervals[i] = i + 1;
            }
        } else {
            this.intervals = new int[intervals.length];
            int i = 0;
            for (var intervalStr : intervals) {
                int interval = Integer.parseInt(intervalStr);
                this.intervals[i] = interval;
                ++i;
            }
        }

        // Value 1 means ascending only, -1 descending only, and 0 lets each interval take a random
        // sign.
        this.direction = Integer.parseInt(split[2]);
    }

    @Override
    public int getVariantCount() {
        return 6;
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question currentQuestion) {
        var melody = (Melody) currentQuestion.getChoice();
        // The notes are derived from answerNote, and the clef is chosen from the same melody
        // notes, fetched a second time.
        List notes = melody.getNotes(currentQuestion.answerNote, this);

        var notatonRenderer = NotationRenderer.create(context, AppSettings.chooseClef((ArrayList) melody.getNotes(currentQuestion.answerNote, this)), null, 1.0F);

        for (Object note : notes) {
            notatonRenderer.addNote((Note) note, null, false, true);
        }

        var measure = (Measure) notatonRenderer.scoreView;
        return measure;
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question q, app.allevik.theory.Exercise answer) {
        return "";
    }

    @Override
    public String getLongName(Context context, boolean multipleVariants) {
        String melodyName;
        melodyName = context.getResources().getString(R.string.melody_possible_intervals);
        String melodyIntervals;
        ArrayList<Interval> list = new ArrayList<Interval>();

        for (int i : intervals) {
            // Direction 0 is used because the long name lists only the allowed sizes.
            list.add(new Interval(i, 0));
        }

        melodyIntervals = ExerciseUtilsKt.joinIntervalNames(context, list);

        return String.format(melodyName, melodyIntervals);
    }

    @Override
    public String getShortName(Context context, boolean multipleVariants) {

        StringBuilder variant;
        int i;

        // noteCount intervals give noteCount + 1 notes, so a count of 4 is shown as 5 notes.
        String melodyName = String.format(context.getResources().getString(R.string.melody_notes), noteCount + 1);

        // Ascending intervals only
        if (direction * 1 == 1) {
            if (multipleVariants == true) {
                i = R.string.ascending_long;
                variant = DrawableMap.appendSeparated(melodyName, " ");
            } else {
                i = R.string.ascending_short;
                variant = DrawableMap.appendSeparated(melodyName, " ");
            }
            melodyName = DrawableMap.formatWith(context, i, variant);

            // Descending intervals only
        } else if (direction * 1 == -1) {
            if (multipleVariants == true) {
                i = R.string.descending_long;
                variant = DrawableMap.appendSeparated(melodyName, " ");
            } else {
                i = R.string.descending_short;
                variant = DrawableMap.appendSeparated(melodyName, " ");
            }
            melodyName = DrawableMap.formatWith(context, i, variant);
        } else {

            if (multipleVariants == true) {
                i = R.string.ascending_and_descending_long;
                variant = DrawableMap.appendSeparated(melodyName, " ");
                melodyName = DrawableMap.formatWith(context, i, variant);
            } else {
                // The mixed-direction short name with a single variant adds no direction text, so
                // it is the bare note-count name.
                melodyName = melodyName.concat("");
            }
        }

        return melodyName;
    }

    @Override
    public Question createQuestionWithRange(Context context, int variant, int min, int max, ExerciseContext exerciseContext) {

        int dirMin, dirMax;
        // The span budget is the width of the range: min 48 and max 60 give 12. Ascending allows
        // 12 in the getSpan(..., true) measure and 0 in the other, descending the reverse. Mixed
        // splits the budget, so 12 becomes 6 and 6, and 13 becomes dirMin 7 and dirMax 6.
        int maxSpanAsc = max - min;
        int maxSpanDesc = maxSpanAsc;

        // Ascending intervals only
        if (direction * 1 == 1) {
            dirMin = 0;
            dirMax = maxSpanAsc;
            // Descending intervals only
        } else if (direction * 1 == -1) {
            dirMin = maxSpanDesc;
            dirMax = 0;
        } else {
            dirMin = maxSpanDesc - maxSpanDesc / 2;
            dirMax = maxSpanDesc / 2;
        }

        Melody melody = null;

        // Each of the up to 100 attempts starts with a fresh zeroed stack and clears the previous
        // melody.
        for (int i = 0; i < 100; ++i) {
            var intervalStack = new int[noteCount];
            melody = null;
            boolean outOfRange = false;

            for (int j = 0; j < intervalStack.length; ++j) {
                // Requires at least one allowed interval; each slot draws its size uniformly.
                int intervalIndex = ((RandomExerciseContext) exerciseContext).random.nextInt(this.intervals.length);

                intervalStack[j] = this.intervals[intervalIndex];

                if (direction * 1 == 0) {
                    boolean dir = ((RandomExerciseContext) exerciseContext).random.nextBoolean();
                    if (!dir) {
                        intervalStack[j] = -intervalStack[j];
                    }
                } else {
                    intervalStack[j] = direction * intervalStack[j];
                }

                // The melody is rebuilt from the whole stack after each slot is filled; slots not
                // yet filled are still 0.
                melody = new Melody(intervalStack);

                // Within both limits, generation moves on to the next slot.
                if (melody.getSpan(this, true) <= dirMax && melody.getSpan(this, false) <= dirMin) {
                    continue;
                }

                // In mixed direction an interval that breaks the limit is flipped to the other
                // sign and generation goes on; if that breaks the limit too, the attempt is kept
                // only as the last one. A fixed direction has no alternative, so the whole attempt
                // is dropped.
                if (direction * 1 == 0) {
                    intervalStack[j] = -intervalStack[j];
                    melody = new Melody(intervalStack);
                    outOfRange = outOfRange || melody.getSpan(this, true) > dirMax || melody.getSpan(this, false) > dirMin;
                } else {
                    melody = null;
                    break;
                }
            }

            // A complete attempt that never went out of range is accepted. Otherwise the loop
            // retries, and after 100 attempts the last melody is kept even if it is out of range.
            if (melody != null && !outOfRange) {
                break;
            }
        }

        ArrayList choice = new ArrayList<>();
        // The melody is null only when the last fixed-direction attempt was dropped, or when
        // noteCount is 0 and no slot is ever filled.
        if (melody == null) {
            throw new RuntimeException("err mel=null " + params);
        }
        choice.add(melody);

        return new Question(this, choice);
    }

    @Override
    public Measure createView(Context context, Question currentQuestion) {

        var melody = (Melody) currentQuestion.getChoice();

        // The clef is chosen from the full melody so that it matches playback, but only answerNote
        // is drawn.
        var notatonRenderer = NotationRenderer.create(context, AppSettings.chooseClef((ArrayList) melody.getNotes(currentQuestion.answerNote, this)), null, null);
        notatonRenderer.addNote(currentQuestion.answerNote, null, false, true);


        var empty = new TextElement();
        ((Measure) notatonRenderer.scoreView).addItem(empty, 0);

        return (Measure) notatonRenderer.scoreView;
    }

    @Override
    public boolean isTimed() {
        return true;
    }

    @Override
    public int getScore(Question currentQuestion) {
        var scoreId = R.dimen.training_fragment_input_buttons_text_size_small;
        return scoreId;
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question currentQuestion) {
        return activity.getResources().getString(R.string.training_caption_melodies);
    }

}
