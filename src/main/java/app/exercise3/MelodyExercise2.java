/*
 * Builds a melody-dictation question: a semicolon-separated parameter string supplies a scale key,
 * a comma-separated solfege note list, a sequence length and optional note-name and tonal-center
 * types. createQuestion draws a random sequence from the note list and picks a random MIDI root
 * low enough that the highest note of the list still fits in the playable window. The sequence
 * becomes the question's single choice, and answerNote holds the root. getPlayerDescriptor,
 * createView, formatAnswer and getCorrectAnswerText read both back, so createQuestion must run
 * first.
 */
package app.exercise3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.notation.element.TextElement;
import app.exercise2.Exercise;
import app.exercise2.Question;
import text.StringUtils;
import prefs.PreferencesUtils;
import app.exercise.context.ExerciseContext;
import resources.DrawableMap;
import app.sound.SoundManager;
import app.allevik.theory.Scale;
import app.allevik.theory.Scales;
import app.allevik.theory.SolfegeNote;
import app.allevik.theory.SolfegeSequence;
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

public class MelodyExercise2 extends Exercise {

    public final String scaleKey;  //scale key
    public final String noteList;  //note list, separated by coma
    public final int noteCount;    //number of notes in a sequence
    public final Integer noteNameType;  //note name type; null value means not set
    public final Integer tonalCenterType;  //tonal center type; null value means not set

    //construct class from params
    public MelodyExercise2(DBExercise e) {
        super(e);
        // Expected layout is scaleKey;noteList;noteCount[;noteNameType[;tonalCenterType]]; split
        // drops trailing empty strings, so "k;do,re;4;" yields three items and leaves both
        // optional fields null.
        String[] items = e.getParams().split(";");
        scaleKey = items[0];
        noteList = items[1];
        noteCount = Integer.parseInt(items[2]);
        // An empty fourth item also gives a null noteNameType, while the fifth item is checked
        // only for presence.
        if (items.length > 3 && items[3].length() > 0)
            noteNameType = Integer.parseInt(items[3]); else noteNameType = null;
        if (items.length > 4)
            tonalCenterType = Integer.parseInt(items[4]); else tonalCenterType = null;
    }

    //get scale
    public Scale getScale() { return ScaleExercise.parseScales(1, scaleKey).get(0); }

    /**
     * Shared with NoteExercise; a scale equal to the element at index 5 of Scales.majorScales is
     * reported as minor, and every other scale as major.
     */
    public static String describeKey(Note root, Scale scale) {
        return "key is "+root.getPitchClassName()+ (scale.equals(Scales.majorScales.get(5))?" minor":" major");
    }

    @Override
    public Question createQuestion(Context context, int n, ExerciseContext exerciseContext) {

        //process note list string, make list of SolfegeNote objects for answers, find largest difference in semitones
        int highNote = 0;
        // highNote ends as the largest semitone offset in the list and later shrinks the root
        // window, so the top of the melody stays in range.
        List<SolfegeNote> noteChoices = new ArrayList<>();
        for (SolfegeNote s : NoteExercise.parseNoteList(noteList)) {
            noteChoices.add(s);
            if (s.semitones() > highNote) highNote = s.semitones();
        }

        //generate sequence
        List<SolfegeNote> sequence = new ArrayList<>();
        for (int i = 0; i < noteCount; i++) {
            List<SolfegeNote> source = new ArrayList<>(noteChoices);
            // Each step starts from a fresh copy of the choices and removes one copy of the
            // previous note, so it is not drawn twice in a row; with a single-note list and
            // noteCount above one the copy is empty and nextInt(0) throws
            // IllegalArgumentException.
            if (i > 0) source.remove((SolfegeNote) StringUtils.fromEnd(1, sequence)); //exclude last note in sequence
            sequence.add(source.get(AlleVikApplication.random.nextInt(source.size())));
        }

        //make SolfegeSequence object
        List<SolfegeSequence> choices = new ArrayList<>();
        // The generated melody is the only choice on the question; getChoice later casts it back
        // to SolfegeSequence.
        choices.add(new SolfegeSequence((ArrayList) sequence));

        //determine tonal center
        int tonalCenterTypeX = tonalCenterType != null ? tonalCenterType : PreferencesUtils.getPreferences(context).getInt("KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", 0);
        // The exercise's own tonalCenterType takes precedence over the stored preference (default
        // 0), and the result indexes the array from ArrayUtils.enumValues(5).
        int tonalCenter = ArrayUtils.enumValues(5)[tonalCenterTypeX];

        //get range of playable notes
        int rangeAbove = DrawableMap.getRangeAbove(tonalCenter, getScale());  //subtracted from the highest note
        int rangeBelow = DrawableMap.getRangeBelow(tonalCenter, getScale());  //added to the lowest note
        int min2 = ExerciseUtilsKt.getMinNote(context, this);   //lowest note we can play
        int max2 = ExerciseUtilsKt.getMaxNote(context, this);
        // The window is the user's range intersected with the sound engine's range narrowed by the
        // tonal-center margins, e.g. min2=48, minMidiNote=21, rangeBelow=12 gives
        // min1=max(48,33)=48.
        int min1 = Math.max(min2, SoundManager.minMidiNote + rangeBelow);
        // The root is then drawn from min1 to max1-highNote: with min1=48, max1=72, highNote=7,
        // nextInt(18) yields 48..65, so the top note lands at 72 or below.
        int max1 = Math.min(max2, SoundManager.maxMidiNote - rangeAbove);

        //pick root
        int root = min1 + AlleVikApplication.random.nextInt(max1 - min1 + 1 - highNote);

        Question q = new Question(this, choices);
        // answerNote is the key root; the scale offset is passed so the pitch is spelled for this
        // scale.
        q.answerNote = Note.fromMidi(root, getScale().toScale().getOffset());
        return q;
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question q, app.allevik.theory.Exercise answer) {
        // The submitted answer is ignored; only the key of the question is reported.
        return "\n("+ describeKey(q.answerNote, getScale())+")";
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question q) {
        // Notes are resolved against answerNote; the same list is computed again below only to
        // choose the clef.
        List<Note> noteSequence = ((SolfegeSequence)q.getChoice()).getNotes(q.answerNote, this);

        //draw measures
        NotationRenderer d = NotationRenderer.create(context, AppSettings.chooseClef((ArrayList)((SolfegeSequence)q.getChoice()).getNotes(q.answerNote, this)),
                new KeySignature(getScale().toScale(), q.answerNote), 1.0f);
        // Every note of the sequence goes onto the single measure with default rendering.
        for (Note n : noteSequence)
            d.addNoteDefault(n, null);
        return (Measure) d.scoreView;
    }

    @Override
    public String getLongName(Context context, boolean isLowCase) {
        // Labels are appended with ", " and the last separator is cut off; split always returns at
        // least one item, so the cut has something to trim.
        String result = context.getResources().getString(R.string.solfege_melody_used_tones) + ": ";
        for (SolfegeNote s : NoteExercise.parseNoteList(noteList))
            result += s.toLabel(context, this, 0)+", ";
        result = result.substring(0, result.length()-2);
        if (noteNameType != null)
            result += ". Note names: "+context.getResources().getString(DrawableMap.getNoteNamesLabel(ArrayUtils.enumValues(2)[noteNameType]));
        // StringUtils.concat joins the label prefix before the tonal-center resource text is
        // appended.
        if (tonalCenterType != null)
            result = StringUtils.concat(result, ". Tonal center: ")+context.getResources().getString(DrawableMap.getTonalCenterLabel(ArrayUtils.enumValues(5)[tonalCenterType]));
        return result;
    }

    @Override
    public String getShortName(Context context, boolean isLowCase) {
        // Reads as the note count, a localized phrase, the lower-cased scale label and a localized
        // suffix.
        String result = noteCount+" "+context.getResources().getString(R.string.solfege_melody_notes_in)+" "+getScale().toLabel(context, this, 0).toLowerCase()+" "+context.getResources().getString(R.string.solfege_base_scale);
        return result;
    }

    @Override
    public Measure createView(Context context, Question q) {
        // Only clef and key signature are drawn, plus an empty TextElement at index 0; no notes of
        // the sequence are added.
        NotationRenderer d = NotationRenderer.create(context, AppSettings.chooseClef((ArrayList)((SolfegeSequence)q.getChoice()).getNotes(q.answerNote, this)),
                new KeySignature(getScale().toScale(), q.answerNote), 1.0f);
        ((Measure) d.scoreView).addItem(new TextElement(), 0);
        return (Measure) d.scoreView;
    }

    @Override
    public int getScore(Question q) {
        // Returns a dimension resource id rather than a value computed from the question.
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    @Override
    public boolean isTimed() {
        // Melody questions are timed, unlike NoteExercise.
        return true;
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question q) {
        // The prompt carries the key so the listener knows the tonal reference.
        return    "What melody do you hear?\n("+ describeKey(q.answerNote, getScale())+")";
    }
}
