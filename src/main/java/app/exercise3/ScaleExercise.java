/*
 * Builds scale identification questions from an exercise's stored direction and scale codes.
 * parseScales turns the codes into Scale objects carrying a direction code, and the naming and
 * counting methods reparse scaleParams as ascending. createQuestionWithRange fixes one direction
 * per question and draws the choices through the RandomExerciseContext it must be given.
 * getPlayerDescriptor lays the chosen scale's notes out one after another, while createView shows
 * only the answerNote beside an empty slot.
 */
package app.exercise3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.List;

import app.allevik.theory.Scale;
import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;
import app.exercise2.Exercise;
import app.exercise2.Question;
import app.notation.element.TextElement;
import display.DisplayUtils;
import music.theory.Note;
import notation.Measure;
import notation.NotationRenderer;
import settings.AppSettings;

/**
 * Scale identification exercise. Params are "direction;scales": direction 1 ascending, -1
 * descending, 0 a random direction per question; scales are scale codes separated by "I".
 */
public final class ScaleExercise extends Exercise {

    public final int direction;
    public final String scaleParams;

    public ScaleExercise(DBExercise exercise) {
        super(exercise);
        String[] parts = exercise.getParams().split(";");
        // A non-numeric direction field throws NumberFormatException; without a second field the
        // scale codes are empty.
        this.direction = Integer.parseInt(parts[0]);
        this.scaleParams = parts.length > 1 ? parts[1] : "";
    }

    /**
     * @param direction 1 ascending, -1 descending, 0 either
     * @param params scale codes separated by "I"
     */
    public static ArrayList<Scale> parseScales(int direction, String params) {
        // Maps the sign of direction to the Scale direction code: 5 gives 1, -1 gives 2 and 0
        // gives 3.
        int dir = direction > 0 ? 1 : (direction < 0 ? 2 : 3);
        ArrayList<Scale> scales = new ArrayList<>();
        for (String code : params.split("I")) {
            // Only the halftones of each parsed code are kept, so the direction code above decides
            // the scale's direction.
            scales.add(new Scale(Scale.parse(code).halftones, dir));
        }
        return scales;
    }

    /**
     * The scale names, or an empty text when the stored scales cannot be read.
     */
    @Override
    public String getNotationText(Context context, boolean detailed) {
        // A NumberFormatException raised while reading the scale codes turns into an empty text.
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
            return activity.getResources().getString(R.string.training_caption_correct_answer_detail_scales, label);
        }
        else {
            return "";
        }
    }

    @Override
    public int getVariantCount() {
        // The direction does not change how many codes there are, so ascending serves for
        // counting.
        return parseScales(1, scaleParams).size();
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question question) {
        List<Note> notes = question.getChoice().getNotes(question.answerNote, this);
        // The notes are copied into a new ArrayList for chooseClef, where the chord exercises cast
        // the list instead.
        music.theory.Clef clef = AppSettings.chooseClef(new ArrayList<>(notes));
        NotationRenderer renderer = NotationRenderer.create(context, clef, null, null);
        // Each note is added on its own, so the scale is drawn as a sequence, not stacked like the
        // chord exercises.
        for (Note note : notes) {
            renderer.addNote(note, null, false, true);
        }
        return (Measure) renderer.scoreView;
    }

    @Override
    public String getLongName(Context context, boolean enableLinks) {
        // Positive is ascending, negative descending, and zero both.
        if (direction > 0) {
            return context.getString(R.string.ascending_long);
        }
        if (direction < 0) {
            return context.getString(R.string.descending_long);
        }
        return context.getString(R.string.ascending_and_descending_long);
    }

    @Override
    public String getShortName(Context context, boolean enableLinks) {
        ArrayList<String> names = new ArrayList<>();
        for (Scale scale : parseScales(1, scaleParams)) {
            names.add(scale.toLabel(context, this, 0));
        }
        // formatLabel is applied to the joined names with false, where ChordExercise passes true
        // for the inversions label.
        return DisplayUtils.formatLabel(DisplayUtils.joinItems(names, ", "), false);
    }

    @Override
    public Question createQuestionWithRange(Context context, int variantsCount, int rangeIdx1, int rangeIdx2, ExerciseContext exerciseContext) {
        // All choices of one question share the direction.
        int direction = this.direction != 0 ? this.direction
                : (((RandomExerciseContext) exerciseContext).random.nextBoolean() ? -1 : 1);
        // A stored 0 becomes -1 or 1 at random, so parseScales here never gets the combined code
        // 3; every choice shares that direction.
        ArrayList<Scale> scales = parseScales(direction, scaleParams);
        // selectRandom picks variantsCount of the scales as choices.
        return new Question(this, DisplayUtils.selectRandom(scales, variantsCount, exerciseContext));
    }

    @Override
    public Measure createView(Context context, Question question) {
        List<Note> notes = question.getChoice().getNotes(question.answerNote, this);
        music.theory.Clef clef = AppSettings.chooseClef(new ArrayList<>(notes));
        NotationRenderer renderer = NotationRenderer.create(context, clef, null, null);
        renderer.addNote(question.answerNote, null, false, true);

        //dummy element for the future answer slot
        TextElement dummyEl = new TextElement();
        ((Measure) renderer.scoreView).addItem(dummyEl, 0);
        return (Measure) renderer.scoreView;
    }

    @Override
    public int getScore(Question question) {
        // Returns the long keypad text size dimension id for every question.
        return R.dimen.exercise_fragment_keypad_long_text_size;
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question question) {
        return activity.getResources().getString(R.string.training_caption_scales);
    }

    @Override
    public boolean isTimed() {
        return false;
    }
}
