/*
 * Builds and draws notation questions for three kinds of exercise, chosen by variant: chord types
 * for 0, scales for 1, and intervals for any other value. For variant 1 and for every variant
 * except 2, the constructor splits the stored 'params;list;mode' string into settings, choices and
 * mode, and the static encode methods write that same layout. createQuestion picks a random clef,
 * root and candidates from choices, retrying until pitches stay above a floor that depends on the
 * clef. createView draws Question.getChoice() on a staff and, when Question.answer differs, adds
 * that answer's notes in a second colour; the other overrides only switch texts and resource ids
 * on variant.
 */
package app.exercise3;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.AlleVikApplication;
import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.allevik.theory.ChordStep;
import app.allevik.theory.MusicUtils;
import app.allevik.theory.NoteSequence;
import app.allevik.theory.OctaveInterval;
import app.allevik.theory.SpecialChord;

import arrays.ArrayUtils;

import resources.DrawableMap;


import notation.Measure;
import notation.NotationRenderer;

import arrays.IntArrays;

import purchase.PurchaseUtils;

import settings.AppSettings;

import text.StringUtils;

import music.theory.ChordVoicing;
import music.theory.ChordType;
import music.theory.Clef;
import music.theory.Interval2;
import music.theory.KeySignature;
import music.theory.Note;
import music.theory.Scale;

import app.exercise2.CommonParams;
import app.exercise2.Exercise;
import app.exercise2.Question;

import display.DisplayUtils;
import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;

/**
 * Every override switches on variant, so each method has one branch per exercise kind; settings,
 * choices and mode are assigned only by the constructor here.
 */
public final class ChordScaleIntervalExercise extends Exercise {
    public final int variant;
    public CommonParams settings;
    /**
     * Raw list whose element type depends on variant: ChordType for 0, where entries may be null,
     * and Scale for 1; the interval branches cast its elements to Interval2.
     */
    public List choices;
    /**
     * Meaning depends on variant: the harmony mode for chords (1, 2 or any other value), the
     * largest allowed key-signature index for scales, where -1 turns the limit off, and the
     * largest allowed accidental semitone offset for intervals.
     */
    public int mode;

    public ChordScaleIntervalExercise(DBExercise exercise, int variant) {
        super(exercise);
        this.variant = variant;
        switch (variant) {
            case 1: {
                // Splitting on ';' makes parts[0] the CommonParams text and parts[2] the mode, so
                // a string with fewer than three parts throws ArrayIndexOutOfBoundsException.
                String[] parts = exercise.getParams().split(";");
                settings = CommonParams.parse(parts[0]);
                String scalesPart = parts[1];
                ArrayList list = new ArrayList<>();
                // An empty scales segment leaves the list empty rather than parsing an empty
                // string.
                if (scalesPart.length() != 0) {
                    for (String encoded : scalesPart.split("\\|")) {
                        list.add(new Scale(IntArrays.parseIntervals(encoded)));
                    }
                }
                choices = list;
                mode = Integer.parseInt(parts[2]);
                return;
            }
            // Variant 2 leaves settings and choices null and mode at 0.
            case 2:
                return;
            default: {
                String[] parts = exercise.getParams().split(";");
                settings = CommonParams.parse(parts[0]);
                ArrayList list = new ArrayList<>();
                // Nothing checks the segment for emptiness first, and splitting an empty string
                // returns one empty element, so an empty chord segment still yields a single null
                // entry.
                for (String encoded : parts[1].split("\\|")) {
                    ChordType chordType;
                    if (encoded != null && !encoded.isEmpty()) {
                        chordType = new ChordType(IntArrays.parseIntervals(encoded));
                    } else {
                        chordType = null;
                    }
                    list.add(chordType);
                }
                choices = list;
                // The stored number is an index into ArrayUtils.values(3), not the mode itself, so
                // it must lie within that array's bounds.
                mode = ArrayUtils.values(3)[Integer.parseInt(parts[2])];
                return;
            }
        }
    }

    /**
     * Writes the layout that the constructor's default branch reads: serialized params, ';', each
     * chord type's intervals formatted and joined with '|', ';', then ArrayUtils.encode(mode).
     * Every element of chordTypes must be a ChordType or the cast throws.
     */
    public static String encodeChords(CommonParams params, List chordTypes, int mode) {
        return StringUtils.newBuilder(StringUtils.concat(StringUtils.newBuilder(StringUtils.concat("" + params.serialize(), ";"))
                .append((String) chordTypes.stream().map(ct -> IntArrays.formatIntervals(((ChordType) ct).intervals)).collect(Collectors.joining("|"))).toString(), ";"))
                .append(ArrayUtils.encode(mode)).toString();
    }

    /**
     * Produces 'params;sym,sym;mode' with each symbol taken from toSymbol(false). The trailing
     * comma is removed with substring, so an empty array throws StringIndexOutOfBoundsException.
     */
    public static String encodeIntervals(CommonParams params, Interval2[] intervals, int mode) {
        String joined = "";
        StringBuilder builder = StringUtils.newBuilder(StringUtils.concat("" + params.serialize(), ";"));
        for (Interval2 interval : intervals) {
            joined = StringUtils.newBuilder(joined).append(interval.toSymbol(false)).append(",").toString();
        }
        return StringUtils.concat(builder.append(joined.substring(0, joined.length() - 1)).toString(), ";") + mode;
    }

    /**
     * Same shape as encodeChords, with scales joined by '|', but the mode is fixed to -1, which
     * the scale branch of createQuestion reads as having no key-signature limit.
     */
    public static String encodeScales(CommonParams params, Scale[] scales) {
        String joined = "";
        StringBuilder builder = StringUtils.newBuilder(StringUtils.concat("" + params.serialize(), ";"));
        for (Scale scale : scales) {
            joined = StringUtils.newBuilder(joined).append(IntArrays.formatIntervals(Arrays.asList(scale.intervals))).append("|").toString();
        }
        return StringUtils.concat(builder.append(joined.substring(0, joined.length() - 1)).toString(), ";") + "-1";
    }

    @Override
    public final Question createQuestion(Context context, int index, ExerciseContext exerciseContext) {
        switch (variant) {
            case 0: {
                int harmonyMode = mode;
                CommonParams params = settings;
                boolean tooLow;
                Question question;
                // retry until no chord note falls below the clef's lowest note
                do {
                    List clefs = params.clefs;
                    int size = clefs.size();
                    // The cast requires exerciseContext to be a RandomExerciseContext, otherwise
                    // ClassCastException is thrown before any question is built.
                    RandomExerciseContext randomContext = (RandomExerciseContext) exerciseContext;
                    Clef clef = (Clef) clefs.get(randomContext.random.nextInt(size));
                    int rangeUp = params.rangeUp;
                    // Floor for generated pitches: the clef's base note raised five diatonic
                    // steps, then 2 * rangeUp more. With rangeUp 1 the floor sits seven steps
                    // above the base note; the scale and interval branches compute the same floor.
                    Note lowestNote = clef.getBaseNote().transposeDiatonic(5).transposeDiatonic(rangeUp * 2);
                    Note root = PurchaseUtils.randomNote(context, params.rangeDown, params.rangeUp, clef, 0, exerciseContext);
                    ArrayList options = new ArrayList<>();
                    // Mode 1 always yields 2 and mode 2 always yields 1, while any other mode
                    // picks either at random. Mode 2 also forces spread to false on the next line.
                    int harmony = harmonyMode == 1 || harmonyMode != 2 && randomContext.random.nextBoolean() ? 2 : 1;
                    boolean spread = harmonyMode == 2 ? false : randomContext.random.nextBoolean();
                    for (Object o : (ArrayList) choices) {
                        ChordType chordType = (ChordType) o;
                        // Each chord type gets its own voicing with a random third argument in
                        // 0..2, and all of them share one clef and root.
                        ChordVoicing chord = new ChordVoicing(chordType, harmony, randomContext.random.nextInt(3), spread);
                        options.add(new ChordStep(clef, chord, root));
                    }
                    ArrayList selected = DisplayUtils.selectRandom(options, 15, exerciseContext);
                    int selectedSize = selected.size();
                    // Only one chord, drawn at random from the selection, is tested against the
                    // floor. If any of its notes is lower, tooLow makes the loop rebuild clef,
                    // root and chords from scratch.
                    ArrayList notes = (ArrayList) ((ChordStep) selected.get(randomContext.random.nextInt(selectedSize))).getNotes(root, this);
                    tooLow = false;
                    for (Object note : notes) {
                        if (((Note) note).comparePitch(lowestNote) < 0) {
                            tooLow = true;
                        }
                    }
                    question = new Question(this, selected);
                } while (tooLow);
                return question;
            }
            case 1: {
                int maxAccidentals = mode;
                CommonParams params = settings;
                Question question = null;
                boolean valid;
                do {
                    List clefs = params.clefs;
                    int size = clefs.size();
                    Clef clef = (Clef) clefs.get(((RandomExerciseContext) exerciseContext).random.nextInt(size));
                    int rangeUp = params.rangeUp;
                    Note lowestNote = clef.getBaseNote().transposeDiatonic(5).transposeDiatonic(rangeUp * 2);
                    Note root = PurchaseUtils.randomNote(context, params.rangeDown, params.rangeUp, clef, 0, exerciseContext);
                    ArrayList names = new ArrayList<>();
                    ArrayList options = new ArrayList<>();
                    // The scales are narrowed first, so names and options line up index for index
                    // with the selected scales.
                    ArrayList selected = DisplayUtils.selectRandom((ArrayList) choices, 15, exerciseContext);
                    for (Object o : selected) {
                        Scale scale = (Scale) o;
                        names.add(scale.getName(context));
                        options.add(new SpecialChord(clef, scale, root));
                    }
                    // The index is drawn from AlleVikApplication.random over names.size(), which
                    // always equals options.size().
                    SpecialChord answer = (SpecialChord) options.get(AlleVikApplication.random.nextInt(names.size()));
                    // A mode of -1 skips this check. Otherwise, with mode 2 for example, a scale
                    // whose KeySignature index at this root is 3 is rejected and the whole
                    // question is redrawn.
                    if (maxAccidentals > -1 && new KeySignature(answer.chordSpec, root).index > maxAccidentals) {
                        valid = false;
                    } else {
                        ArrayList notes = answer.chordSpec.notesFrom(root);
                        valid = true;
                        for (Object note : notes) {
                            if (((Note) note).comparePitch(lowestNote) < 0) {
                                valid = false;
                            }
                        }
                        answer.toLabel(context, this, 0);
                        // question is assigned even when a note lies below the floor, but valid is
                        // then false, so the loop replaces it.
                        question = new Question(this, options);
                    }
                } while (!valid);
                return question;
            }
            default: {
                int maxAccidentals = mode;
                CommonParams params = settings;
                List clefs = params.clefs;
                int size = clefs.size();
                RandomExerciseContext randomContext = (RandomExerciseContext) exerciseContext;
                // The clef is drawn once, so the retries below change only the interval and the
                // root.
                Clef clef = (Clef) clefs.get(randomContext.random.nextInt(size));
                int rangeUp = params.rangeUp;
                Note lowestNote = clef.getBaseNote().transposeDiatonic(5).transposeDiatonic(rangeUp * 2);
                while (true) {
                    List intervals = choices;
                    int intervalCount = intervals.size();
                    Interval2 interval = (Interval2) intervals.get(randomContext.random.nextInt(intervalCount));
                    int attempts = 0;
                    // a new interval is picked after more than ten failed root notes
                    while (true) {
                        boolean valid = true;
                        // The accidental argument is 0 only when the limit is 0, and 1 for every
                        // other limit.
                        Note root = PurchaseUtils.randomNote(context, params.rangeDown, params.rangeUp, clef, maxAccidentals == 0 ? 0 : 1, exerciseContext);
                        Note top = interval.getNoteAbove(root);
                        if (top.comparePitch(lowestNote) >= 0) {
                            int accidental = top.accidental;
                            // A natural top note always passes. Otherwise the absolute semitone
                            // offset of its accidental must not exceed mode; with mode 1, an
                            // offset of 2 fails.
                            if (accidental != 0 && Math.abs(MusicUtils.toSemitoneOffset(accidental)) > maxAccidentals) {
                                valid = false;
                            }
                        } else {
                            valid = false;
                        }
                        if (!valid) {
                            // attempts runs from 0 to 10, so exactly eleven roots are tried for
                            // one interval before the break below.
                            int nextAttempt = attempts + 1;
                            if (attempts < 10) {
                                attempts = nextAttempt;
                                continue;
                            }
                        }
                        if (valid) {
                            // The question has a single option: the OctaveInterval built from the
                            // accepted root.
                            OctaveInterval answer = new OctaveInterval(clef, interval, root);
                            return new Question(this, Arrays.asList(new OctaveInterval[]{answer}));
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final String formatAnswer(FragmentActivity activity, Question question, app.allevik.theory.Exercise answer) {
        switch (variant) {
            case 0: {
                String label = answer.toLabel(activity, this, 0);
                return label != null && label.length() > 0
                        ? activity.getResources()
                        .getString(R.string.training_caption_correct_answer_detail_chords, label) : "";
            }
            case 1: {
                String label = answer.describe(activity, this);
                return label != null && label.length() > 0
                        ? activity.getResources()
                        .getString(R.string.training_caption_correct_answer_detail_scales, label) : "";
            }
            default: {
                String label = answer.describe(activity, this);
                return label != null && label.length() > 0
                        ? activity.getResources()
                        .getString(R.string.training_caption_correct_answer_detail_intervals, label) : "";
            }
        }
    }

    @Override
    public final Measure getPlayerDescriptor(Context context, Question question) {
        switch (variant) {
            case 0:
                return createView(context, question);
            case 1:
                return createView(context, question);
            default:
                return createView(context, question);
        }
    }

    @Override
    public final String getLongName(Context context, boolean flag) {
        switch (variant) {
            case 0:
                return settings.describe(context);
            case 1:
                return settings.describe(context);
            default:
                return DrawableMap.concat(AppSettings.getModeName(mode, context), ". ").append(settings.describe(context)).toString();
        }
    }

    @Override
    public final String getShortName(Context context, boolean flag) {
        switch (variant) {
            case 0: {
                String joined = "";
                StringBuilder builder = new StringBuilder("");
                for (Object o : (ArrayList) choices) {
                    ChordType chordType = (ChordType) o;
                    joined = StringUtils.newBuilder(joined).append(chordType.getName()).append(", ").toString();
                }
                String text = builder.append(joined.substring(0, joined.length() - 2)).append(". ").toString();
                int harmonyMode = mode;
                // Mode 2 appends the close-harmony text, mode 1 the open one, and any other mode
                // the combined text, matching how createQuestion picks harmony.
                return harmonyMode == 2
                        ? StringUtils.newBuilder(text).append(context.getString(R.string.chords_harmony_close_long)).toString()
                        : harmonyMode == 1
                        ? StringUtils.newBuilder(text).append(context.getString(R.string.chords_harmony_open_long)).toString()
                        : StringUtils.newBuilder(text).append(context.getString(R.string.chords_harmony_open_and_close_long))
                        .toString();
            }
            case 1: {
                String joined = "";
                StringBuilder builder = new StringBuilder("");
                for (Object o : (ArrayList) choices) {
                    Scale scale = (Scale) o;
                    joined = StringUtils.newBuilder(joined).append(scale.getName(context)).append(", ").toString();
                }
                return builder.append(joined.substring(0, joined.length() - 2)).toString();
            }
            default: {
                // Interval display names follow the localized label and ': '.
                StringBuilder builder = StringUtils.newBuilder(context.getString(R.string.exercise_params_intervals) + ": ");
                String joined = "";
                for (Interval2 interval : (List<Interval2>) choices) {
                    joined = StringUtils.newBuilder(joined).append(interval.getDisplayName(context)).append(", ").toString();
                }
                return builder.append(joined.substring(0, joined.length() - 2)).toString();
            }
        }
    }

    @Override
    public final Measure createView(Context context, Question question) {
        switch (variant) {
            case 0: {
                // wrongAnswer is non-null only when Question.answer differs from getChoice(); that
                // difference decides every colour below.
                app.allevik.theory.Exercise wrongAnswer;
                if (question.getChoice().equals(question.answer)) {
                    wrongAnswer = null;
                } else {
                    wrongAnswer = question.answer;
                }
                ChordStep correct = (ChordStep) question.getChoice();
                ArrayList wrongNotes;
                if (wrongAnswer != null) {
                    wrongNotes = new ArrayList<>();
                    // A chord answer contributes all of its notes, while a NoteSequence answer is
                    // first filtered by MIDI number against the chosen chord.
                    if (wrongAnswer instanceof ChordStep) {
                        ChordStep wrongChord = (ChordStep) wrongAnswer;
                        wrongNotes.addAll(wrongChord.getNotes(wrongChord.root, this));
                    } else if (wrongAnswer instanceof NoteSequence) {
                        NoteSequence sequence = (NoteSequence) wrongAnswer;
                        List correctNotes = correct.getNotes(correct.root, this);
                        // only notes that are not part of the correct chord are marked
                        outer:
                        for (Object o : sequence.notes) {
                            Note note = (Note) o;
                            for (Object correctNote : (ArrayList) correctNotes) {
                                if (((Note) correctNote).toMidi() == note.toMidi()) {
                                    continue outer;
                                }
                            }
                            wrongNotes.add(note);
                        }
                    }
                } else {
                    wrongNotes = null;
                }
                // The staff uses the clef stored on the chosen chord.
                Clef clef = correct.octave;
                List notes = correct.getNotes(correct.root, this);
                NotationRenderer renderer = new NotationRenderer();
                renderer.initScore(1, context);
                renderer.addClef(clef, 0);
                Integer color;
                // With no wrong answer the chord is passed a null colour. Otherwise it gets the
                // first colour, so it stands apart from the wrong notes.
                if (wrongNotes == null) {
                    color = null;
                } else {
                    color = Color.parseColor("#99CC00");
                }
                renderer.addChord((ArrayList) notes, new Integer[]{color}, 0.0F);
                // Wrong notes are added as a second chord in another colour, at the same 0.0
                // offset as the first.
                if (wrongNotes != null) {
                    renderer.addChord(wrongNotes, new Integer[]{Color.parseColor("#cc0000")}, 0.0F);
                }
                ((Measure) renderer.scoreView).style.setScale(1.5F);
                // This branch enlarges the score to 1.5, while the scale and interval branches use
                // 1.0.
                return (Measure) renderer.scoreView;
            }
            case 1: {
                SpecialChord correct = (SpecialChord) question.getChoice();
                SpecialChord wrongChord;
                if (question.answer instanceof SpecialChord) {
                    wrongChord = (SpecialChord) (question.getChoice().equals(question.answer) ? null : question.answer);
                } else {
                    wrongChord = null;
                }
                Clef clef = correct.octave;
                List notes = correct.getNotes(correct.root, this);
                if (wrongChord != null) {
                    wrongChord.getNotes(wrongChord.root, this);
                }
                NotationRenderer renderer = new NotationRenderer();
                renderer.initScore(1, context);
                renderer.addClef(clef, 0);
                // Only the chosen scale's notes reach the renderer, each added on its own with a
                // null colour, whatever the answer was.
                for (Object note : (ArrayList) notes) {
                    renderer.addNoteDefault((Note) note, null);
                }
                ((Measure) renderer.scoreView).style.setScale(1.0F);
                return (Measure) renderer.scoreView;
            }
            default: {
                app.allevik.theory.Exercise wrongAnswer;
                if (question.getChoice().equals(question.answer)) {
                    wrongAnswer = null;
                } else {
                    wrongAnswer = question.answer;
                }
                OctaveInterval correct = (OctaveInterval) question.getChoice();
                // The interval is drawn as two notes: the root, and the note the interval places
                // above it.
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
                // Chosen notes are added before any wrong ones, each as a separate note. They take
                // the first colour only when a wrong answer exists.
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
        }
    }

    @Override
    public final int getScore(Question question) {
        switch (variant) {
            case 0:
                return R.dimen.exercise_fragment_keypad_long_text_size;
            case 1:
                return R.dimen.exercise_fragment_keypad_long_text_size;
            default:
                return R.dimen.training_fragment_input_buttons_text_size_small;
        }
    }

    @Override
    public final String getCorrectAnswerText(FragmentActivity activity, Question question) {
        switch (variant) {
            case 0:
                return activity.getResources().getString(R.string.training_caption_chords);
            case 1:
                return activity.getResources().getString(R.string.training_caption_scales);
            default:
                return "What interval is it?";
        }
    }

    @Override
    public final boolean isTimed() {
        switch (variant) {
            case 0:
                return false;
            case 1:
                return false;
            default:
                return false;
        }
    }
}
