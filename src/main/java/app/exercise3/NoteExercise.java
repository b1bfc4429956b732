/*
 * Builds single-note identification questions from a semicolon-separated parameter string holding
 * a scale key, a comma-separated solfege note list and optional note-name and tonal-center types.
 * createQuestion picks a random MIDI root in the playable window as answerNote and turns the
 * parsed note list into answer choices through DisplayUtils.buildChoices. The remaining methods
 * cast the chosen entry to SolfegeNote and resolve it against answerNote for drawing, and describe
 * the key with MelodyExercise2.describeKey. parseNoteList is static and also used by
 * MelodyExercise2.
 */
package app.exercise3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.notation.element.TextElement;
import app.exercise2.Exercise;
import app.exercise2.Question;
import text.StringUtils;
import prefs.PreferencesUtils;
import display.DisplayUtils;
import app.exercise.context.ExerciseContext;
import resources.DrawableMap;
import app.sound.SoundManager;
import app.allevik.theory.Scale;
import app.allevik.theory.SolfegeNote;
import app.training2.ExerciseUtilsKt;
import arrays.ArrayUtils;

import com.calrilia.allevik.AlleVikApplication;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.List;

import settings.AppSettings;

import music.theory.KeySignature;
import music.theory.Note;

import notation.Measure;
import notation.NotationRenderer;

public class NoteExercise extends Exercise {

    public final String scaleKey;  //scale key
    public final String noteList;  //note list, separated by coma
    public final Integer noteNameType;  //note name type
    public final Integer tonalCenterType;  //tonal center type

    //construct class from params
    public NoteExercise(DBExercise e) {
        super(e);
        // Expected layout is scaleKey;noteList[;noteNameType[;tonalCenterType]]; fewer than two
        // items throws ArrayIndexOutOfBoundsException.
        String[] items = e.getParams().split(";");
        scaleKey = items[0];
        noteList = items[1];
        if (items.length > 2 && items[2].length() > 0)
            noteNameType = Integer.parseInt(items[2]); else noteNameType = null;
        if (items.length > 3)
            tonalCenterType = Integer.parseInt(items[3]); else tonalCenterType = null;
    }

    //parse notelist
    public static ArrayList<SolfegeNote> parseNoteList(String noteList) {
        // Items are split on commas without trimming and each is passed unchanged to
        // SolfegeNote.parse; every call returns a new list.
        String[] items = noteList.split(",");
        ArrayList<SolfegeNote> result = new ArrayList<>();
        for (String s : items)
            result.add(SolfegeNote.parse(s));
        return result;
    }

    //get scale
    public Scale getScale() { return ScaleExercise.parseScales(1, scaleKey).get(0); }

    @Override
    public Question createQuestion(Context context, int n, ExerciseContext exerciseContext) {
        //process note list string, make list of SolfegeNote objects for answers
        List<app.allevik.theory.Exercise> choices = new ArrayList<>(parseNoteList(noteList));

        //determine tonal center
        int tonalCenterTypeX = tonalCenterType != null ? tonalCenterType :
                PreferencesUtils.getPreferences(context).getInt("KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", 0);
        // A per-exercise tonalCenterType overrides the stored preference, whose default is 0.
        int tonalCenter = ArrayUtils.enumValues(5)[tonalCenterTypeX];

        //get range of playable notes
        int rangeAbove = DrawableMap.getRangeAbove(tonalCenter, getScale());  //subtracted from the highest note
        int rangeBelow = DrawableMap.getRangeBelow(tonalCenter, getScale());  //added to the lowest note
        int min2 = ExerciseUtilsKt.getMinNote(context, this);   //lowest note we can play
        int max2 = ExerciseUtilsKt.getMaxNote(context, this);
        // Same window as in MelodyExercise2: the user's range clipped to the sound engine's range
        // minus the tonal-center margins.
        int min1 = Math.max(min2, SoundManager.minMidiNote + rangeBelow);
        int max1 = Math.min(max2, SoundManager.maxMidiNote - rangeAbove);

        //pick note
        int root = min1 + AlleVikApplication.random.nextInt(max1 - min1 + 1);

        // With one note to place, the root can use the whole window: min1=48, max1=72 gives
        // nextInt(25), a root from 48 to 72.
        Question q = new Question(this, DisplayUtils.buildChoices(choices, n, exerciseContext));
        // answerNote is the reference pitch that the chosen SolfegeNote is resolved against in
        // later calls.
        q.answerNote = Note.fromMidi(root, getScale().toScale().getOffset());
        return q;
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question q, app.allevik.theory.Exercise answer) {
        // The answer must be a SolfegeNote; its label fills the localized caption, followed by the
        // key on a new line.
        return StringUtils.concat(activity.getResources().getString(R.string.training_caption_correct_answer_detail_chords, ((SolfegeNote)answer).toLabel(activity, this, 0)), "\n")
                +"("+MelodyExercise2.describeKey(q.answerNote, getScale())+")";
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question q) {
        // Only the first resolved note is drawn below; the list is computed again for clef
        // selection.
        List<Note> noteSequence = ((SolfegeNote)q.getChoice()).getNotes(q.answerNote, this);

        //draw measure
        NotationRenderer d = NotationRenderer.create(context, AppSettings.chooseClef((ArrayList)((SolfegeNote)q.getChoice()).getNotes(q.answerNote, this)),
                new KeySignature(getScale().toScale(), q.answerNote), 1.0f);
        d.addNoteDefault(noteSequence.get(0), null);
        return (Measure) d.scoreView;
    }

    @Override
    public String getLongName(Context context, boolean isLowCase) {
        // Prefixes the scale label, then appends note-name and tonal-center labels only when set
        // in the parameters.
        String result = getScale().toLabel(context, this, 0)+" "+context.getResources().getString(R.string.solfege_base_scale);
        if (noteNameType != null)
            result += ". Note names: "+context.getResources().getString(DrawableMap.getNoteNamesLabel(ArrayUtils.enumValues(2)[noteNameType]));
        if (tonalCenterType != null)
            result = StringUtils.concat(result, ". Tonal center: ")+context.getResources().getString(DrawableMap.getTonalCenterLabel(ArrayUtils.enumValues(5)[tonalCenterType]));
        return result;
    }

    @Override
    public String getShortName(Context context, boolean isLowCase) {
        // Joins every note label with ", " and cuts the trailing separator, e.g. three notes give
        // "a, b, c".
        String result = "";
        for (SolfegeNote s : parseNoteList(noteList))
            result += s.toLabel(context, this, 0)+", ";
        result = result.substring(0, result.length()-2);
        return result;
    }

    @Override
    public Measure createView(Context context, Question q) {
        //draw measure
        NotationRenderer d = NotationRenderer.create(context, AppSettings.chooseClef((ArrayList)((SolfegeNote)q.getChoice()).getNotes(q.answerNote, this)),
                new KeySignature(getScale().toScale(), q.answerNote), 1.0f);
        ((Measure) d.scoreView).addItem(new TextElement(), 0);
        // Shows clef and key signature with an empty TextElement at index 0, without the
        // question's note.
        return (Measure) d.scoreView;
    }

    @Override
    public int getScore(Question q) {
        // Returns a dimension resource id, independent of the question.
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    @Override
    public boolean isTimed() {
        // Single-note questions are untimed.
        return false;
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question q) {
        // Includes the key so the note can be judged against the tonal reference.
        return    "What note do you hear?\n("+ MelodyExercise2.describeKey(q.answerNote, getScale())+")";
    }
}
