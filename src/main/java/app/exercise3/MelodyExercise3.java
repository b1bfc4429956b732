/*
 * Generates melodic dictation questions in a major or minor scale, then renders, checks and labels
 * the answers. createQuestion builds a random stepwise melody. It then picks a start key whose
 * signature is within the allowed accidentals and whose realised notes fit the user's range. It
 * stores the melody as the question's choice and the key in answerNote. buildScoreView,
 * buildQuestionView and isAcceptable all realise the same melody with getNotes(answerNote, this),
 * and all treat the first melody note as given, so answers are indexed one behind the melody.
 */
package app.exercise3;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import notation.Measure;
import notation.NotationRenderer;

import settings.AppSettings;

import arrays.ArrayUtils;

import resources.DrawableMap;

import app.sound.SoundManager;

import app.exercise2.Exercise;
import app.exercise2.Question;

import prefs.PreferencesUtils;

import app.training2.ExerciseUtilsKt;

import app.allevik.theory.Interval;
import app.allevik.theory.OctaveMelody;
import app.allevik.theory.Scale;
import app.allevik.theory.Scales;
import app.allevik.theory.TonalNoteWithOctave;

import text.StringUtils;

import display.DisplayUtils;
import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;

import music.theory.KeySignature;
import music.theory.Note;
import music.theory.PitchClass;

public final class MelodyExercise3 extends Exercise {

    /**
     * Four settings parsed from the exercise's params string; they are fixed after construction.
     */
    public final boolean major;
    public final int noteCount;
    public final int maxStep;
    public final int maxAccidentals;

    public MelodyExercise3(DBExercise dbExercise) {
        super(dbExercise);
        // Params are semicolon separated in the order major flag, note count, max step, max
        // accidentals; for example "1;4;3;2" gives a major scale, 4 added notes, steps up to 3
        // semitones and at most 2 accidentals. Missing fields throw ArrayIndexOutOfBoundsException
        // and non-numeric ones throw NumberFormatException.
        String[] params = dbExercise.getParams().split(";");

        // Only the exact string "1" selects major; any other value means minor.
        major = params[0].equals("1");
        noteCount = Integer.parseInt(params[1]);
        maxStep = Integer.parseInt(params[2]);
        maxAccidentals = Integer.parseInt(params[3]);
    }

    @Override
    public Question createQuestion(Context context, int answerCount, ExerciseContext ctx) {
        ArrayList<TonalNoteWithOctave> notes;

        var noteFilter = getScale();
        // The context must be a RandomExerciseContext, otherwise the cast throws
        // ClassCastException.
        Random random = ((RandomExerciseContext)ctx).random;

        // The starting octave is -2, -1 or 0.
        var octave = random.nextInt(3) - 2;

        // The loop has no exit other than the return below; a failed key search or an out-of-range
        // melody starts a fresh melody.
        do {
            // pick a random first note from the scale
            notes = TonalNoteWithOctave.fromScale(octave, noteFilter);
            ArrayList<TonalNoteWithOctave> TonalNoteWithOctaves = new ArrayList<>();
            TonalNoteWithOctaves.add(notes.get(random.nextInt(notes.size())));

            // add more notes to the melody
            for (int i = 0; i < noteCount; i++) {
                // take a previous note and all scale notes within maxStep of it
                var last = (TonalNoteWithOctave) StringUtils.pickRandom(1, TonalNoteWithOctaves);
                var lastNote = last.getNotes(Note.C4, this).get(0);
                int lastOctave = last.octave;
                var allNotes = new ArrayList<TonalNoteWithOctave>();
                // Candidates span the octave below, the same octave and the octave above the
                // chosen note, so a step can cross an octave boundary.
                allNotes.addAll(TonalNoteWithOctave.fromScale(lastOctave - 1, noteFilter));
                allNotes.addAll(TonalNoteWithOctave.fromScale(lastOctave, noteFilter));
                allNotes.addAll(TonalNoteWithOctave.fromScale(lastOctave + 1, noteFilter));
                var available = new ArrayList<TonalNoteWithOctave>();
                for (var next : allNotes) {
                    // Steps are semitone differences of notes realised against C4, and zero is
                    // excluded so a note never repeats the one it was chosen from. With maxStep 3
                    // and a previous note at MIDI 64, only scale notes from 61 to 67 other than 64
                    // qualify.
                    var step = next.getNotes(Note.C4, this).get(0).toMidi() - lastNote.toMidi();
                    if (Math.abs(step) <= maxStep && step != 0)
                        available.add(next);
                }

                // we have candidates, pick one randomly
                TonalNoteWithOctaves.add(available.get(random.nextInt(available.size())));
            }

            var preferences = PreferencesUtils.getPreferences(context);

            // tonal context type chosen in the settings
            int type = ArrayUtils.values(5)[preferences.getInt("KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE", 0)];
            // The offsets depend on the context type and the scale, and they shrink the start
            // range below so the tonal context stays inside the SoundManager MIDI range.
            var offsetLow = DrawableMap.lowOffset(type, getScale());
            var offsetHigh = DrawableMap.highOffset(type, getScale());

            var minNote = ExerciseUtilsKt.getMinNote(context, this);
            var maxNote = ExerciseUtilsKt.getMaxNote(context, this);

            // get a key
            Note key = null;
            // Example: with minNote 48, maxNote 72 and both offset sums inside that span, from is
            // 48, to is 72 and a start pitch is drawn from the 25 values 48 to 72. to must not be
            // below from, or nextInt gets a bound of zero or less and throws.
            var from = Math.max(minNote, SoundManager.minMidiNote + offsetHigh);
            var to = Math.min(maxNote, SoundManager.maxMidiNote - offsetLow);

            // try to find a key signature that is only a specific number of accidentals away
            for (int attempt = 0; attempt < 10; attempt++) {
                var notesCount = to - from + 1;
                var melodyStartMidi = random.nextInt(notesCount) + from;
                var melodyStartNote = Note.fromMidiInKey(melodyStartMidi, major);

                var ks = new KeySignature(getScale().toScale(), melodyStartNote);

                if (ks.index <= maxAccidentals) {
                    key = melodyStartNote;
                    break;
                }
            }

            List<Note> list1;
            if (key != null) {
                // got a key, check that all notes are within range
                OctaveMelody melody = new OctaveMelody(TonalNoteWithOctaves, major);
                // The melody is realised in the chosen key, and every note must lie in [minNote,
                // maxNote]; otherwise continue jumps to the always-true loop test and a new melody
                // is built.
                list1 = melody.getNotes(key, this);

                if (list1.stream().map(Note::toMidi).anyMatch(m -> m > maxNote || m < minNote))
                    continue;

                ArrayList<OctaveMelody> generated = new ArrayList<>();
                generated.add(melody);

                // The question carries this single melody as its only choice and the key as
                // answerNote, which every rendering and checking method relies on.
                var question = new Question(this, generated);
                question.answerNote = key;
                return question;
            }
        } while (true);
    }

    /** A list of notes from the major or minor scale. */
    public final Scale getScale() {
        // Minor takes the entry at index 5 of Scales.majorScales rather than a separate constant.
        return major ? Scales.majorScale : (Scale) Scales.majorScales.get(5);
    }

    /**
     * Builds the answer score for the realised melody with one chord per note, drawing a wrong
     * answered pitch beside the correct note.
     */
    public final Measure buildScoreView(Context context, Question question, ArrayList<PitchClass> errors) {
        List<Note> list = ((OctaveMelody) question.getChoice()).getNotes(question.answerNote, MelodyExercise3.this);
        KeySignature ks = new KeySignature(getScale().toScale(), question.answerNote);
        var lesson = AppSettings.chooseClef((ArrayList) ((OctaveMelody) question.getChoice()).getNotes(question.answerNote, this));
        var noteRenderer = NotationRenderer.create(context, lesson, ks, 1f);
        for (int i = 0; i < list.size(); i++) {
            var note = list.get(i);
            Note errorNote = null;
            // errors holds answered pitches aligned one behind the melody because note 0 is given,
            // so melody index i is compared with errors[i - 1]. Example: with melody 60, 62, 64
            // and errors 62, 65, index 1 matches and index 2 gets 65 drawn with 64. Positions
            // beyond errors.size() are drawn without an error note.
            if (i > 0 && i <= errors.size() && errors.get(i - 1).semitone != note.toMidi())
                errorNote = Note.fromMidi(errors.get(i - 1).semitone, ks.accidentalType);
            // a wrong answer note is drawn in red next to the correct one
            var temp = new ArrayList<Note>();
            Integer[] colors;
            if (errorNote != null) {
                temp.add(errorNote);
                temp.add(note);
                // Colours pair by position with temp, so red applies to the error note and null to
                // the correct note.
                colors = new Integer[] { Color.parseColor("#F44336"), null };
            } else {
                temp.add(note);
                colors = new Integer[] { null };
            }
            noteRenderer.addChord(temp, colors, 0.0F);
        }
        return (Measure) noteRenderer.scoreView;
    }

    /**
     * Draws the first melody note followed by each answered pitch, spelled with the key
     * signature's accidental type; with an empty answer only the given first note appears.
     */
    public final Measure buildQuestionView(Context context, Question question, List<PitchClass> answer) {
        List<Note> list = ((OctaveMelody) question.getChoice()).getNotes(question.answerNote, MelodyExercise3.this);
        KeySignature ks = new KeySignature(getScale().toScale(), question.answerNote);
        var lesson = AppSettings.chooseClef((ArrayList) ((OctaveMelody) question.getChoice()).getNotes(question.answerNote, this));
        var noteRenderer = NotationRenderer.create(context, lesson, ks, 1f);
        for (int i = 0; i < answer.size() + 1; i++) {
            var note = i == 0 ? list.get(0) : Note.fromMidi(answer.get(i - 1).semitone, ks.accidentalType);
            noteRenderer.addNote(note, null, false, true);
        }
        return (Measure) noteRenderer.scoreView;
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question question) {
        // An empty error list draws the melody with no error notes.
        return buildScoreView(context, question, new ArrayList<>());
    }

    @Override
    public String getLongName(Context context, boolean full) {
        // Ignores context and full; only maxAccidentals changes the text.
        StringBuilder sbAll = new StringBuilder("Key signature with max. ");
        return DrawableMap.appendCount(maxAccidentals, " of ♯/♭.", sbAll);
    }

    @Override
    public String getShortName(Context context, boolean full) {
        // Combines the note-count resource string, the short name of the maxStep interval and the
        // scale type, then passes the result through the solfege_base_scale resource.
        var sb = StringUtils.newBuilder(String.format(context.getResources().getString(R.string.melody_notes), noteCount) + ", max. step ");
        String lowest = new Interval(maxStep).getShortName(context);
        String scaleType = (major ? "major" : "minor");
        sb.append(lowest);
        return DrawableMap.formatWithResource(context, R.string.solfege_base_scale, DrawableMap.appendPart(DrawableMap.appendPart(sb.toString(), ", ").append(scaleType).toString(), " "));
    }

    @Override
    public int getScore(Question question) {
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    @Override
    public Measure createView(Context context, Question question) {
        return buildQuestionView(context, question, new ArrayList<>());
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question question, app.allevik.theory.Exercise choice) {
        return "";
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question question) {
        // For example, a key with pitch class name D in a major exercise gives "Melody in D
        // major".
        return "Melody in " + question.answerNote.getPitchClassName() + " " + (major ? "major" : "minor");
    }

    @Override
    public boolean isAcceptable(Question question, ArrayList<PitchClass> answer) {
        // get notes for the correct choice
        List<Note> list = ((OctaveMelody) question.getChoice()).getNotes(question.answerNote, MelodyExercise3.this);
        // The list is copied so that inserting the given first note does not change the caller's
        // list.
        answer = new ArrayList<>(answer);

        // the first note is given, so it is put in front of the answer
        answer.add(0, new PitchClass(list.get(0).toMidi()));

        // A correct answer has exactly one pitch per melody note after the first. Example: melody
        // 60, 62, 64 with answer 62, 64 becomes 60, 62, 64 and passes, while answer 62 alone has
        // length 2 and fails. Pitches are compared by exact MIDI number, so an octave error fails.
        if (list.size() != answer.size())
            return false;

        for (int i = 0; i < answer.size(); i++) {
            // every answered note must match the melody note at the same position
            if (list.size() > i && answer.get(i).semitone == list.get(i).toMidi())
                continue;
            return false;
        }

        return true;
    }

    @Override
    public boolean isTimed() {
        return true;
    }
}
