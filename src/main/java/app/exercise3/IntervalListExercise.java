/*
 * Builds interval-recognition questions on a treble staff from a list of Interval kinds and a
 * setting, both parsed from the 'ordinals;setting' string. createQuestion draws one root at or
 * above B3 and turns every configured kind into an OctaveInterval option on that root, adding
 * accidentals only when the setting is positive. createView draws Question.getChoice() as its root
 * and top note and, when Question.answer differs, appends the answer's notes in a second colour.
 * encodeIntervalKinds writes the same parameter layout that the constructor reads.
 */
package app.exercise3;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.AlleVikApplication;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.Random;

import app.allevik.theory.NoteSequence;
import app.allevik.theory.OctaveInterval;

import arrays.ArrayUtils;

import notation.Measure;
import notation.NotationRenderer;

import settings.AppSettings;

import text.StringUtils;

import music.theory.Clef;
import music.theory.Interval;
import music.theory.Interval2;
import music.theory.Note;

import app.exercise2.Exercise;
import app.exercise2.Question;

import display.DisplayUtils;
import app.exercise.context.ExerciseContext;

public final class IntervalListExercise extends Exercise {
    /**
     * Interval constants decoded from ordinals; their order follows the stored string and sets the
     * order of the options.
     */
    public final ArrayList intervals;
    /**
     * A positive value enables accidentals in createQuestion; the value also picks the mode name
     * in getLongName.
     */
    public final int octaveSetting;

    public IntervalListExercise(DBExercise exercise) {
        super(exercise);
        // parts[1] must exist, so a string without ';' and a setting throws, and every ordinal
        // must be a valid index into Interval.values().
        String[] parts = exercise.getParams().split(";");
        String intervalsPart = parts[0];
        ArrayList list = new ArrayList<>();
        if (intervalsPart.length() != 0) {
            for (String ordinal : intervalsPart.split(",")) {
                list.add(Interval.values()[Integer.parseInt(ordinal)]);
            }
        }
        intervals = list;
        octaveSetting = Integer.parseInt(parts[1]);
    }

    /**
     * Inverse of the constructor: ordinals 0 and 4 with setting 1 give '0,4;1'. An empty array
     * throws in substring.
     */
    public static String encodeIntervalKinds(Interval[] kinds, int setting) {
        String joined = "";
        StringBuilder builder = new StringBuilder("");
        for (Interval kind : kinds) {
            joined = StringUtils.newBuilder(joined).append(kind.ordinal()).append(",").toString();
        }
        return StringUtils.concat(builder.append(joined.substring(0, joined.length() - 1)).toString(), ";") + setting;
    }

    @Override
    public final Question createQuestion(Context context, int index, ExerciseContext exerciseContext) {
        Clef clef = Clef.TREBLE;
        Random random = AlleVikApplication.random;
        // nextInt(8) returns 0..7, so the root is B3 or up to seven diatonic steps above it.
        int offset = random.nextInt(8);
        Note root = Note.B3.transposeDiatonic(offset);
        int setting = octaveSetting;
        if (setting > 0) {
            int rootPick = random.nextInt(3);
            // The root's accidental is taken from indices 3..5 of ArrayUtils.values(9).
            root = root.withAccidental(ArrayUtils.values(9)[rootPick + 3]);
        }
        // The top accidental is drawn on every call but applied only when the setting is positive,
        // and one value is shared by all options.
        int topPick = random.nextInt(3);
        int accidental = ArrayUtils.values(9)[3 + topPick];
        ArrayList options = new ArrayList<>();
        for (Object o : intervals) {
            Interval kind = (Interval) o;
            // A kind's ordinal is the number of diatonic steps above the root, so ordinal 2 places
            // the top note two steps higher. fromDegree then receives the actual semitone
            // distance, so accidentals on either note change that argument.
            Note top = root.transposeDiatonic(kind.ordinal());
            if (setting > 0) {
                top = top.withAccidental(accidental);
            }
            Interval2 interval = Interval2.fromDegree(kind, top.toMidi() - root.toMidi());
            options.add(new OctaveInterval(clef, interval, root));
        }
        return new Question(this, options);
    }

    @Override
    public final String formatAnswer(FragmentActivity activity, Question question, app.allevik.theory.Exercise answer) {
        String label = answer.describe(activity, this);
        if (label != null && label.length() > 0) {
            return activity.getResources().getString(R.string.training_caption_correct_answer_detail_intervals, label);
        }
        return "";
    }

    @Override
    public final Measure getPlayerDescriptor(Context context, Question question) {
        return createView(context, question);
    }

    @Override
    public final String getLongName(Context context, boolean flag) {
        // Returns only the mode name and '. '; the interval list appears in getShortName instead.
        return AppSettings.getModeName(octaveSetting, context).concat(". ");
    }

    @Override
    public final String getShortName(Context context, boolean flag) {
        String joined = "";
        StringBuilder builder = new StringBuilder("");
        for (Object o : intervals) {
            Interval kind = (Interval) o;
            // Names are localized through NAME_RES_IDS, indexed by ordinal, and joined with ', '.
            // The final separator is replaced by '.', and an empty list throws in substring.
            joined = StringUtils.newBuilder(joined).append(DisplayUtils.formatName(context.getString(Interval.NAME_RES_IDS[kind.ordinal()]), true)).append(", ").toString();
        }
        return StringUtils.concat(builder.append(joined.substring(0, joined.length() - 2)).toString(), ".");
    }

    @Override
    public final Measure createView(Context context, Question question) {
        // wrongAnswer is set only when the answer differs from the choice. In that case the
        // choice's two notes take the first colour, and the wrong notes follow in another colour.
        app.allevik.theory.Exercise wrongAnswer;
        if (question.getChoice().equals(question.answer)) {
            wrongAnswer = null;
        } else {
            wrongAnswer = question.answer;
        }
        OctaveInterval correct = (OctaveInterval) question.getChoice();
        ArrayList notes = new ArrayList<>();
        notes.add(correct.root);
        notes.add(correct.interval.getNoteAbove(correct.root));
        ArrayList wrongNotes;
        if (wrongAnswer != null) {
            wrongNotes = new ArrayList<>();
            if (wrongAnswer instanceof OctaveInterval) {
                OctaveInterval wrongInterval = (OctaveInterval) wrongAnswer;
                Note root = wrongInterval.root;
                wrongNotes.add(root);
                wrongNotes.add(wrongInterval.interval.getNoteAbove(root));
            } else if (wrongAnswer instanceof NoteSequence) {
                wrongNotes.addAll(((NoteSequence) wrongAnswer).notes);
            }
        } else {
            wrongNotes = null;
        }
        Clef clef = correct.octave;
        NotationRenderer renderer = new NotationRenderer();
        renderer.initScore(1, context);
        renderer.addClef(clef, 0);
        for (Object o : notes) {
            Note note = (Note) o;
            Integer color;
            if (wrongNotes == null) {
                color = null;
            } else {
                color = Color.parseColor("#99CC00");
            }
            renderer.addNoteDefault(note, color);
        }
        if (wrongNotes != null) {
            for (Object o : wrongNotes) {
                Note note = (Note) o;
                renderer.addNoteDefault(note, Color.parseColor("#cc0000"));
            }
        }
        ((Measure) renderer.scoreView).style.setScale(1.0F);
        return (Measure) renderer.scoreView;
    }

    @Override
    public final int getScore(Question question) {
        return R.dimen.training_fragment_input_buttons_text_size_small;
    }

    @Override
    public final String getCorrectAnswerText(FragmentActivity activity, Question question) {
        return "What interval is it?";
    }

    @Override
    public final boolean isTimed() {
        return false;
    }
}
