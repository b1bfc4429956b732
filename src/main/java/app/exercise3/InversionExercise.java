/*
 * Builds chord inversion questions: each picks one chord from the stored codes and offers its root
 * position and inversions as the choices. The constructor splits the params into voicing and chord
 * codes, and ChordExercise.parseChords rebuilds the chords whenever they are needed.
 * createQuestionWithRange draws the voicing and the chord through the RandomExerciseContext it
 * must be given. getPlayerDescriptor draws the chosen position as a chord, while createView shows
 * only the answerNote beside an empty slot.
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
 * Chord inversion identification exercise. Params are "voicing;chords": voicing is an index of
 * ArrayUtils.values(3) (1 close, 2 open, 3 both), chords are chord codes separated by "I". Each
 * question takes one of the chords; its root position and inversions are the choices.
 */
public final class InversionExercise extends Exercise {

    public final int voicing;
    public final String chordParams;

    public InversionExercise(DBExercise exercise) {
        super(exercise);
        // Without a limit, split drops trailing empty fields, so "1;" gives a single part and
        // chordParams falls back to empty.
        String[] parts = exercise.getParams().split(";");
        // parts[0] indexes ArrayUtils.values(3); a non-numeric field throws NumberFormatException
        // from the constructor.
        this.voicing = ArrayUtils.values(3)[Integer.parseInt(parts[0])];
        this.chordParams = parts.length > 1 ? parts[1] : "";
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question question, app.allevik.theory.Exercise correctAnswer) {
        // describeWith also receives the question, unlike the plain describe call of the chord and
        // scale exercises.
        String label = correctAnswer.describeWith(activity, this, question);
        if (label != null && label.length() > 0) {
            return activity.getResources().getString(R.string.training_caption_correct_answer_detail_chords, label);
        }
        else {
            return "";
        }
    }

    @Override
    public int getVariantCount() {
        // Counts the chord codes; fixed voicing 1 and inversion 0 do not change the count.
        return ChordExercise.parseChords(1, 0, chordParams).size();
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question question) {
        Chord chord = (Chord) question.getChoice();
        List<Note> notes = chord.getNotes(question.answerNote, this);
        music.theory.Clef clef = AppSettings.chooseClef((ArrayList<Note>) notes);
        NotationRenderer renderer = NotationRenderer.create(context, clef, null, null);
        renderer.addChord(notes, new Integer[] {null}, 0.5f);
        return (Measure) renderer.scoreView;
    }

    @Override
    public String getLongName(Context context, boolean enableLinks) {
        return context.getString(DrawableMap.voicingLabelRes(voicing));
    }

    @Override
    public String getShortName(Context context, boolean enableLinks) {
        ArrayList<String> names = new ArrayList<>();
        for (Chord chord : ChordExercise.parseChords(1, 0, chordParams)) {
            names.add(chord.getBaseName(context, false));
        }
        return DisplayUtils.joinItems(names, ", ");
    }

    @Override
    public Question createQuestionWithRange(Context context, int variantsCount, int rangeIdx1, int rangeIdx2, ExerciseContext exerciseContext) {
        RandomExerciseContext randomContext = (RandomExerciseContext) exerciseContext;
        // both voicings: each question takes one of them
        int voicing = this.voicing == 3 ? (randomContext.random.nextBoolean() ? 2 : 1) : this.voicing;
        // All chords are built in root position; inversions are added below for the one chosen.
        ArrayList<Chord> chords = ChordExercise.parseChords(voicing, 0, chordParams);
        // split always returns at least one code, so the list is not empty and nextInt gets a
        // positive bound.
        Chord chord = chords.get(randomContext.random.nextInt(chords.size()));
        // root position and one inversion per further tone, at most three
        ArrayList<Chord> positions = new ArrayList<>();
        // Positions run from 0 to the interval count, capped at four: a chord of two intervals
        // gives choices 0, 1 and 2, one of four intervals gives 0 to 3.
        for (int inversion = 0; inversion < Math.min(chord.intervals.length + 1, 4); inversion++) {
            positions.add(new Chord(chord.intervals, voicing, inversion));
        }
        // Every position becomes a choice, so variantsCount and the range indexes are not used
        // here.
        return new Question(this, positions);
    }

    @Override
    public Measure createView(Context context, Question question) {
        Chord chord = (Chord) question.getChoice();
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
        // Always the large text size, as a question holds at most four positions.
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question question) {
        return activity.getResources().getString(R.string.training_caption_chord_inversions);
    }

    @Override
    public boolean isTimed() {
        return false;
    }
}
