/*
 * Turns an exercise's stored params into chord identification questions and their notation. The
 * constructor splits the params once, and parseChords rebuilds Chord objects from chordParams each
 * time a method needs them. createQuestionWithRange fixes one voicing and one inversion per
 * question and draws the choices through the RandomExerciseContext it must be given.
 * getPlayerDescriptor draws the chosen chord, while createView shows only the answerNote beside an
 * empty slot.
 */
package app.exercise3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.List;

import app.allevik.theory.Chord;
import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;
import app.exercise2.Exercise;
import app.exercise2.Question;
import app.notation.element.TextElement;
import arrays.ArrayUtils;
import display.DisplayUtils;
import music.theory.Note;
import notation.Measure;
import notation.NotationRenderer;
import resources.DrawableMap;
import settings.AppSettings;

/**
 * Chord identification exercise. Params are "voicing;inversions;chords": voicing is an index of
 * ArrayUtils.values(3) (1 close, 2 open, 3 both), inversions 1 plays the chords in random
 * inversions, and chords are chord codes separated by "I". A params string of two fields or less
 * holds only the chords, in close voicing without inversions.
 */
public final class ChordExercise extends Exercise {

    public final int voicing;
    public final boolean inversions;
    public final String chordParams;

    public ChordExercise(DBExercise exercise) {
        super(exercise);
        // The -1 limit keeps trailing empty fields, so "1;0;" gives three parts with an empty
        // chord field rather than two.
        String[] parts = exercise.getParams().split(";", -1);
        // One or two fields hold only the chords, taken from the last field: both "codes" and
        // "x;codes" give chordParams "codes", close voicing and no inversions.
        if (parts.length <= 2) {
            this.voicing = 1;
            this.inversions = false;
            this.chordParams = parts[parts.length - 1];
        }
        else {
            // parts[0] is an index into ArrayUtils.values(3), and parts[1] turns inversions on
            // only when it equals 1; non-numeric fields throw NumberFormatException here.
            this.voicing = ArrayUtils.values(3)[Integer.parseInt(parts[0])];
            this.inversions = Integer.parseInt(parts[1]) == 1;
            this.chordParams = parts[2];
        }
    }

    /**
     * @param voicing 1 close, 2 open
     * @param inversion 0 root position, 1..3 inversions
     * @param params chord codes separated by "I"
     */
    public static ArrayList<Chord> parseChords(int voicing, int inversion, String params) {
        ArrayList<Chord> chords = new ArrayList<>();
        for (String code : params.split("I")) {
            // Only the intervals of each parsed code are kept; voicing and inversion come from the
            // arguments, so one code can yield any position.
            chords.add(new Chord(Chord.parse(code).intervals, voicing, inversion));
        }
        return chords;
    }

    /**
     * The chord names, or an empty text when the stored chords cannot be read.
     */
    @Override
    public String getNotationText(Context context, boolean detailed) {
        // A NumberFormatException raised while reading the chord codes turns into an empty text.
        try {
            return getShortName(context, detailed);
        }
        catch (NumberFormatException e) {
            return "";
        }
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question question, app.allevik.theory.Exercise correctAnswer) {
        String label = correctAnswer.describe(activity, this);
        if (label != null && label.length() > 0) {
            return activity.getResources().getString(R.string.training_caption_correct_answer_detail_chords, label);
        }
        else {
            return "";
        }
    }

    @Override
    public int getVariantCount() {
        // Voicing and inversion do not change the number of codes, so fixed 1 and 0 serve for
        // counting.
        return parseChords(1, 0, chordParams).size();
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question question) {
        // The choice is cast to Chord, as createQuestionWithRange supplies.
        Chord chord = (Chord) question.getChoice();
        List<Note> notes = chord.getNotes(question.answerNote, this);
        music.theory.Clef clef = AppSettings.chooseClef((ArrayList<Note>) notes);
        NotationRenderer renderer = NotationRenderer.create(context, clef, null, null);
        renderer.addChord(notes, new Integer[] {null}, 0.5f);
        return (Measure) renderer.scoreView;
    }

    @Override
    public String getLongName(Context context, boolean enableLinks) {
        StringBuilder builder = new StringBuilder(context.getString(DrawableMap.voicingLabelRes(voicing)));
        if (inversions) {
            builder.append(", ").append(DisplayUtils.formatLabel(context.getString(R.string.exercise_params_inversions), true));
        }
        return builder.toString();
    }

    @Override
    public String getShortName(Context context, boolean enableLinks) {
        ArrayList<String> names = new ArrayList<>();
        for (Chord chord : parseChords(1, 0, chordParams)) {
            names.add(chord.getBaseName(context, false));
        }
        return DisplayUtils.joinItems(names, ", ");
    }

    @Override
    public Question createQuestionWithRange(Context context, int variantsCount, int rangeIdx1, int rangeIdx2, ExerciseContext exerciseContext) {
        RandomExerciseContext randomContext = (RandomExerciseContext) exerciseContext;
        // All choices of one question share voicing and inversion, so only the chord type tells
        // them apart.
        int voicing = this.voicing == 3 ? (randomContext.random.nextBoolean() ? 2 : 1) : this.voicing;
        int inversion = 0;
        if (inversions) {
            // Each chord allows its interval count plus one positions, capped at four, and the
            // smallest limit wins: chords of two and three intervals give 3 and 4, so positions is
            // 3 and inversion is drawn from 0 to 2, a position every chord has.
            int positions = Integer.MAX_VALUE;
            for (Chord chord : parseChords(1, 0, chordParams)) {
                positions = Math.min(positions, Math.min(chord.intervals.length + 1, 4));
            }
            inversion = randomContext.random.nextInt(positions);
        }
        // Rebuilding with the drawn voicing and inversion puts every candidate in the same
        // position before variantsCount of them are picked.
        ArrayList<Chord> chords = parseChords(voicing, inversion, chordParams);
        return new Question(this, DisplayUtils.selectRandom(chords, variantsCount, exerciseContext));
    }

    @Override
    public Measure createView(Context context, Question question) {
        Chord chord = (Chord) question.getChoice();
        // The clef comes from all chord notes though only answerNote is drawn, the same notes
        // getPlayerDescriptor passes to chooseClef.
        music.theory.Clef clef = AppSettings.chooseClef((ArrayList<Note>) chord.getNotes(question.answerNote, this));
        NotationRenderer renderer = NotationRenderer.create(context, clef, null, null);
        renderer.addNote(question.answerNote, null, false, true);

        //dummy element for the future answer slot
        TextElement dummyEl = new TextElement();
        ((Measure) renderer.scoreView).addItem(dummyEl, 0);
        return (Measure) renderer.scoreView;
    }

    @Override
    public int getScore(Question question) {
        // Four choices or fewer get the large button text size, more get the small one; the result
        // is a dimension resource id.
        if (question.choices.size() <= 4) {
            return R.dimen.training_fragment_input_buttons_text_size_large;
        }
        else {
            return R.dimen.training_fragment_input_buttons_text_size_small;
        }
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question question) {
        return activity.getResources().getString(R.string.training_caption_chords);
    }

    @Override
    public boolean isTimed() {
        return false;
    }
}
