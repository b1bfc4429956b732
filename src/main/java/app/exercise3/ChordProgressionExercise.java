/*
 * Builds ear-training questions in which a chord progression in a configured scale is played and
 * drawn on a treble-and-bass system. The constructor decodes the exercise params into one of three
 * setups: fixed progressions ("X"), a pool of chord ids with a progression length ("Y"), or a
 * default pool of scale degrees. createQuestionWithRange either reuses the fixed progressions or
 * draws random chords, and then voiceLead fills each progression's chordsInCalcPos. Random choices
 * in question creation and in voiceLead both come from the random source of a
 * RandomExerciseContext.
 */
package app.exercise3;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.calrilia.allevik.R;
import com.calrilia.allevik.dao.DBExercise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.exercise2.Exercise;
import app.exercise2.Question;
import app.allevik.theory.ChordProgression;
import app.allevik.theory.MusicUtils;
import app.notation.element.TextElement;
import app.proxy.ContextUtils;
import music.theory.Chord;
import music.theory.Clef;
import music.theory.KeySignature;
import music.theory.MusicElement;
import music.theory.Note;
import music.theory.Scale;
import music.theory.Interval2;
import notation.Accidental;
import notation.Measure;
import notation.NotationRenderer;
import notation.ScoreStyle;
import arrays.ArrayUtils;
import resources.DrawableMap;
import piano.BlackKeyBitmapCache;
import arrays.IntArrays;
import text.StringUtils;
import app.exercise.context.ExerciseContext;
import app.exercise.context.RandomExerciseContext;

public final class ChordProgressionExercise extends Exercise {

    /**
     * Scale that every chord id is resolved against; in all three setups it is built from the
     * first params field.
     */
    public final Scale scale;
    /**
     * Voicing mode read by voiceLead: 1 keeps the base chords, 3 adds extended candidates, and any
     * other value searches inversions only.
     */
    public final int voicing;
    /**
     * Fixed progressions, set only in "X" mode and null otherwise; a non-null value switches
     * getShortName and createQuestionWithRange to their fixed-progression branches.
     */
    public final ArrayList<ChordProgression> progressions;
    /**
     * Raw comma-separated chord-id strings, one for each entry in progressions; getVariantCount
     * counts these when they are present.
     */
    public final ArrayList<String> progressionParams;
    /**
     * Chord ids that random progressions are drawn from; null in "X" mode.
     */
    public final ArrayList<String> chordNames;
    /**
     * Number of chords in each random progression: 0 in "X" mode, parsed in "Y" mode, and 3 in the
     * default setup.
     */
    public final int progressionLength;

    /**
     * Dispatches on the first character of params, and every branch assigns all six final fields.
     * In each layout, field 0 of the ';'-split is an integer list that becomes the scale's
     * intervals.
     */
    public ChordProgressionExercise(DBExercise exercise) {
        super(exercise);
        String params = exercise.getParams();
        if (params.startsWith("X")) {
            // "X" layout after the marker: field 1 holds progressions separated by 'I', each a
            // comma list of chord ids, and field 2 is an index into ArrayUtils.getVoicingTable(3).
            String[] parts = params.substring(1).split(";");
            Interval2[] twoIntervals = ContextUtils.toIntervals(IntArrays.parseIntArray(parts[0]));
            this.scale = new Scale(twoIntervals);
            this.voicing = (ArrayUtils.getVoicingTable(3))[Integer.parseInt(parts[2])];
            //init progressions
            this.progressions = new ArrayList<>();
            this.progressionParams = new ArrayList<>();
            // An empty field 1 leaves both lists empty, so getVariantCount returns 0.
            if (!parts[1].isEmpty()) {
                String[] list = parts[1].split("I");
                for (String progParams : list) {
                    this.progressionParams.add(progParams);
                    String[] chordIds = progParams.split(",");
                    ChordProgression newProgression = new ChordProgression(scale, chordIds);
                    this.progressions.add(newProgression);
                }
            }
            this.chordNames = null;
            this.progressionLength = 0;
        }
        else if (params.startsWith("Y")) {
            // "Y" layout: field 1 lists chord ids separated by 'I', field 2 indexes the voicing
            // table, and field 3 is the progression length.
            String[] parts = params.substring(1).split(";");
            Interval2[] twoIntervals = ContextUtils.toIntervals(IntArrays.parseIntArray(parts[0]));
            this.scale = new Scale(twoIntervals);
            this.chordNames = new ArrayList<>();
            if (!parts[1].isEmpty()) {
                this.chordNames.addAll(Arrays.asList(parts[1].split("I")));
            }
            this.voicing = (ArrayUtils.getVoicingTable(3))[Integer.parseInt(parts[2])];
            this.progressionLength = Integer.parseInt(parts[3]);
            this.progressions = null;
            this.progressionParams = null;
        }
        else {
            // The default layout has no marker: field 1 is a comma list of 1-based scale degrees,
            // and voicing and length are fixed at 1 and 3.
            String[] parts = params.split(";");
            Interval2[] twoIntervals = ContextUtils.toIntervals(IntArrays.parseIntArray(parts[0]));
            this.scale = new Scale(twoIntervals);
            //prepare chordNames ArrayList
            String[] parts2 = parts[1].split(",");
            this.chordNames = new ArrayList<>();
            String[] chordNamesTmp;
            // Degree tables for major and non-major scales. Degree n picks entry n-1, so "1,4,5"
            // takes the first, fourth and fifth ids, and a degree outside 1..7 throws
            // ArrayIndexOutOfBoundsException.
            if (scale.isMajor()) {
                chordNamesTmp = new String[] {"P1/M3P5", "M2/m3P5", "M3/m3P5", "P4/M3P5", "P5/M3P5", "M6/m3P5", "M7/m3d5"};
            }
            else {
                chordNamesTmp = new String[] {"P1/M3P5", "M2/m3d5", "m3/M3P5", "P4/m3P5", "P5/m3P5", "m6/M3P5", "m7/M3P5"};
            }
            for (String part : parts2) {
                // Empty entries, such as the one between two adjacent commas, are skipped rather
                // than parsed.
                if (part != null && !part.isEmpty()) {
                    this.chordNames.add(chordNamesTmp[Integer.parseInt(part) - 1]);
                }
            }
            this.voicing = 1;
            this.progressionLength = 3;
            this.progressions = null;
            this.progressionParams = null;
        }
    }

    //create random question
    @Override
    public Question createQuestion(Context context, int variantsCount, ExerciseContext exerciseContext) {
        Question question = super.createQuestion(context, variantsCount, exerciseContext);

        //change question notes for non-major scale
        if (!scale.isMajor()) {
            // For non-major scales the base question's answer note is rebuilt from its MIDI number
            // through Note.fromMidiInKey with false; major scales keep it unchanged.
            question.answerNote = Note.fromMidiInKey(question.answerNote.toMidi(), false);
        }
        return question;
    }

    @Override
    public String formatAnswer(FragmentActivity activity, Question question, app.allevik.theory.Exercise correctExercise) {
        return "";
    }

    @Override
    public int getVariantCount() {
        // Fixed-progression mode counts progressions; the other modes count chord ids, which is
        // the pool the random draw uses.
        return progressionParams != null ? progressionParams.size() : chordNames.size();
    }

    @Override
    public Measure getPlayerDescriptor(Context context, Question question) {

        // Expects the question's choice to be a ChordProgression, as created by
        // createQuestionWithRange.
        ArrayList<ArrayList<Note>> chordsInput = ((ChordProgression) question.getChoice()).getChordNotes(question.answerNote);

        NotationRenderer renderer = new NotationRenderer();
        // Two staves: treble on staff 0 and bass on staff 1, each given the same key signature,
        // derived from the scale and the answer note.
        Measure scoreView = renderer.initScore(2, context);
        renderer.addClef(Clef.TREBLE, 0);
        renderer.addClef(Clef.BASS, 1);
        KeySignature keySignature = new KeySignature(scale, question.answerNote);
        renderer.addKeySignature(keySignature, 0, Clef.TREBLE);
        renderer.addKeySignature(keySignature, 1, Clef.BASS);

        // Each chord's notes are added as one chord, in progression order.
        for (ArrayList<Note> chord : chordsInput) {
            renderer.addChord(chord, new Integer[] {null}, 0f);
        }
        return scoreView;
    }

    @Override
    public String getLongName(Context context, boolean enableLinks) {
        // Long name is the base scale name followed by the voicing label resource that matches
        // voicing.
        return DrawableMap.withSeparator(context.getString(R.string.chord_progs_base_scale) + ": " + scale.getName(context) + ".", " ")
                .append(context.getString(DrawableMap.voicingLabelRes(voicing))).append(".").toString();
    }

    @Override
    public String getShortName(Context context, boolean enableLinks) {
        String label;
        if (progressions != null) {
            //preview of chord progressions
            label = context.getString(R.string.chord_progs_progressions) + ": ";
            // Each pass feeds the running label, the progression's label and ", " to
            // MusicUtils.appendTwo and keeps its result.
            for (ChordProgression progression : progressions) {
                StringBuilder builder = StringUtils.toBuilder(label);
                label = MusicUtils.appendTwo(progression.toLabel(context, this, 0), ", ", builder);
            }
            label = StringUtils.cut(label, 2, 0);
            return label;
        }
        else {
            //preview of chords used
            label = context.getString(R.string.chord_progs_chords) + ": ";
            ArrayList<MusicElement> chords = getChords();
            // Each chord name is followed by ", ", so the loop leaves a two-character separator at
            // the end, which the cut call with 2 below is applied to.
            for (MusicElement chord : chords) {
                label = StringUtils.toBuilder(label).append(chord.getName(false)).append(", ").toString();
            }
            label = StringUtils.cut(label, 2, 0);
            // Appends the length caption and progressionLength, so the default setup ends in ":
            // 3".
            return DrawableMap.withSeparator(label, ", ").append(context.getString(R.string.chord_progs_length)).append(": ").append(progressionLength).toString();
        }
    }

    @Override
    public int getQuestionsPerSet() {
        return 2;
    }

    //create ChordProgression question
    @Override
    public Question createQuestionWithRange(Context context, int variantsCount, int rangeIdx1, int rangeIdx2, ExerciseContext exerciseContext) {
        // In fixed mode every stored progression is voice-led again on each call, replacing its
        // earlier voicing, and all of them become the question's choices.
        if (progressions != null) {
            //user predefined progressions
            for (ChordProgression progression : progressions) {
                voiceLead(progression, rangeIdx1, rangeIdx2, exerciseContext);
            }
            return new Question(this, progressions);
        }

        //random progression selection
        String[] chordIds = new String[progressionLength]; //identifiers of chords in progression
        int[] chordIndexes = new int[progressionLength]; //chord list item indexes
        // Draws progressionLength indexes into chordNames. A repeat is rejected only against the
        // chord just before it, so indexes 2,0,2 are allowed but 2,2 are not.
        for (int i = 0; i < progressionLength; i++) {
            //pick random chord, avoid repeats
            do {
                // A pool with a single chord id and a length above one keeps this loop from
                // ending, and an empty pool makes nextInt throw IllegalArgumentException; the cast
                // needs a RandomExerciseContext.
                int numOfChords = chordNames.size();
                chordIndexes[i] = ((RandomExerciseContext) exerciseContext).random.nextInt(numOfChords);
            }
            while (i > 0 && chordIndexes[i] == chordIndexes[i - 1]);
            chordIds[i] = chordNames.get(chordIndexes[i]);
        }

        //apply voice leading
        ChordProgression progression = new ChordProgression(scale, chordIds);
        voiceLead(progression, rangeIdx1, rangeIdx2, exerciseContext);

        //prepare answer
        ArrayList<ChordProgression> progs = new ArrayList<>();
        // The random progression is the only choice in the returned question.
        progs.add(progression);

        return new Question(this, progs);
    }

    @Override
    public Measure createView(Context context, Question question) {
        ChordProgression progression = (ChordProgression) question.getChoice();
        ScoreStyle style = new ScoreStyle(context);
        // Two-staff system, with treble on staff 0 and bass on staff 1.
        Measure accoladeScore = new Measure(style, 2, false);
        ArrayList<Accidental[]> staffAccidentals = new ArrayList<>();
        for (int i = 0; i < accoladeScore.columns.size(); i++) {
            staffAccidentals.add(new Accidental[7]);
        }
        accoladeScore.addItem(new app.notation.element.Clef(Clef.TREBLE), 0);
        accoladeScore.addItem(new app.notation.element.Clef(Clef.BASS), 1);

        //dummy elements for chord slots
        for (int measureIdx = 0; measureIdx < progression.chordsInRootPos.size(); measureIdx++) {
            TextElement dummyEl = new TextElement();
            accoladeScore.addItem(dummyEl, 0);
            TextElement dummyEl2 = new TextElement();
            accoladeScore.addItem(dummyEl2, 1);
        }
        return accoladeScore;
    }

    @Override
    public int getScore(Question question) {
        // Returns a dimension resource id for the input button text size, the large one whatever
        // the question.
        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    @Override
    public String getCorrectAnswerText(FragmentActivity activity, Question question) {
        return activity.getResources().getString(R.string.training_caption_chord_progs);
    }

    @Override
    public boolean isTimed() {
        return false;
    }

    //get Chord objects
    public ArrayList<MusicElement> getChords() {
        ArrayList<MusicElement> chords = new ArrayList<>();
        // Each id is parsed by BlackKeyBitmapCache.parseChord; this needs chordNames, which is
        // null in "X" mode.
        for (String id : chordNames) {
            chords.add(BlackKeyBitmapCache.parseChord(id));
        }
        return chords;
    }

    //apply chord voice leading
    public void voiceLead(ChordProgression progression, int rangeIdx1, int rangeIdx2, ExerciseContext exerciseContext) {
        // Splits the range width around C4. Example: rangeIdx1 2 and rangeIdx2 9 give width 8 and
        // halves 4 and 3, so the window runs from C4's MIDI value minus 3 to plus 4, eight pitches
        // inclusive.
        int rangeSize = rangeIdx2 - rangeIdx1 + 1;
        int halfRangeIdx2 = rangeSize / 2;
        int halfRangeIdx1 = rangeSize - halfRangeIdx2 - 1;

        ArrayList<MusicElement> chordsInRootPos = progression.chordsInRootPos; //only base chords
        ArrayList<Chord> calcPositions = progression.chordsInCalcPos;     //calculated positions, used for painting

        //for voicing 1, just use the base positions, no need for calculations
        calcPositions.clear();
        // Voicing 1 takes each chord's base chord as it is, with no range check and no random
        // draw.
        if (voicing == 1) {
            for (int i = 0; i < chordsInRootPos.size(); i++) {
                Chord baseChord = chordsInRootPos.get(i).chordType.getBase();
                calcPositions.add(baseChord);
            }
        }
        else {
            //else calculate voicing

            //initial note offsets
            Note refHighNote = Note.C4;
            int rangeHigh = refHighNote.toMidi() + halfRangeIdx2;
            int rangeLow = refHighNote.toMidi() - halfRangeIdx1;

            //aggregated note values of chord voicings - used to calculate next voicing
            ArrayList<List<Note>> aggregatedCalcNoteLists = new ArrayList<>();

            //calculate the voicings
            for (int chordIdx = 0; chordIdx < chordsInRootPos.size(); chordIdx++) {

                Chord baseChord = chordsInRootPos.get(chordIdx).chordType.getBase();
                ArrayList<Interval2> intervalListRef = baseChord.intervals;

                // Candidate notes are spelled from the chord root placed above C4.
                Note baseNoteRef = chordsInRootPos.get(chordIdx).root.getNoteAbove(refHighNote);

                //iterate over the inversions (up to 4)
                ArrayList<Chord> calcChords = new ArrayList<>();
                ArrayList<List<Note>> baseRootChordsNotes = new ArrayList<>();
                ArrayList<List<Note>> allChordNotes = new ArrayList<>();
                // Candidates are inversions 0-2, plus inversion 3 when the base chord has four or
                // more intervals. With voicing 3 each inversion also adds extended(2) and, for
                // four or more intervals, extended(3), each with both flags. A three-interval
                // chord therefore yields 3 candidates, or 9 with voicing 3.
                for (int inv = 0; inv < 4; inv++) {
                    //the fourth inversion only for chords with 4 or more notes
                    if (intervalListRef.size() < 4 && inv > 2) {
                        continue;
                    }
                    Chord invChord = baseChord.getInversion(inv);
                    calcChords.add(invChord);

                    if (voicing == 3) {
                        //chord extensions with variable position
                        Chord extChord2 = invChord.extended(2, false);
                        calcChords.add(extChord2);

                        if (intervalListRef.size() > 3) {
                            Chord extChord3 = invChord.extended(3, false);
                            calcChords.add(extChord3);
                        }
                        Chord extChord2t = invChord.extended(2, true);
                        calcChords.add(extChord2t);

                        if (intervalListRef.size() > 3) {
                            Chord extChord3t = invChord.extended(3, true);
                            calcChords.add(extChord3t);
                        }
                    }
                }

                //get chord note lists
                for (Chord calcChord : calcChords) {
                    baseRootChordsNotes.add(calcChord.getNotes(baseNoteRef));
                }

                //create moved chord variations
                ArrayList<Chord> movedChords = new ArrayList<>(calcChords);
                for (int calcIdx = 0; calcIdx < calcChords.size(); calcIdx++) {
                    Chord currChord = calcChords.get(calcIdx);
                    List<Note> currNotes = baseRootChordsNotes.get(calcIdx);

                    //get up/down root shift(s)
                    int[] rootShifts;
                    // Treats the first note as lowest and the last as highest. A voicing wholly
                    // above C4 is shifted down one and two steps, one wholly below is shifted up
                    // one and two, and one spanning C4 gets one step each way.
                    if (currNotes.get(0).toMidi() > refHighNote.toMidi()) {
                        rootShifts = new int[] {-1, -2};
                    }
                    else if (currNotes.get(currNotes.size() - 1).toMidi() < refHighNote.toMidi()){
                        rootShifts = new int[] {+1, +2};
                    }
                    else {
                        rootShifts = new int[] {-1, +1};
                    }

                    for (int rootShift : rootShifts) {
                        //create chord with different position
                        ArrayList<Interval2> movedIntervals = new ArrayList<>();
                        for (Interval2 interval : currChord.intervals) {
                            // Every interval of the chord is shifted by the same number of steps
                            // through moveSteps.
                            movedIntervals.add(interval.moveSteps(rootShift));
                        }
                        Chord movedChord = new Chord(movedIntervals);
                        movedChords.add(movedChord);
                    }
                }

                //get note list of all chord voicings (including the moved ones)
                for (Chord movedChord : movedChords) {
                    allChordNotes.add(movedChord.getNotes(baseNoteRef));
                }

                //filter out out-of-range voicings
                ArrayList<Chord> rangedChords = new ArrayList<>();
                // A voicing is kept only if every note's MIDI value lies within [rangeLow,
                // rangeHigh]; index i pairs movedChords with allChordNotes.
                for (int i = 0; i < allChordNotes.size(); i++) {
                    Chord movedChord = movedChords.get(i);
                    List<Note> notes = allChordNotes.get(i);

                    //check if chord fits into current scale range
                    boolean isInRange = true;
                    for (Note note : notes) {
                        if (note.toMidi() > rangeHigh || note.toMidi() < rangeLow) {
                            isInRange = false;
                            break;
                        }
                    }
                    if (isInRange) {
                        rangedChords.add(movedChord);
                    }
                }

                //get note lists of chord voicings that fit in range
                ArrayList<List<Note>> filteredNoteLists = new ArrayList<>();
                for (Chord rangedChord : rangedChords) {
                    filteredNoteLists.add(rangedChord.getNotes(baseNoteRef));
                }

                //pick chord voicing
                int pickedIdx = -1;
                // The selection below relies on at least one voicing surviving the range filter;
                // with none, nextInt or rangedChords.get(-1) throws.
                if (chordIdx == 0) {
                    //get random chord with ref note inside
                    int rangeCount = rangedChords.size();
                    // The first chord takes the pickIdx-th voicing whose span contains C4,
                    // counting around the list with wraparound.
                    int pickIdx = ((RandomExerciseContext) exerciseContext).random.nextInt(rangeCount);

                    //skip disallowed chords until reaching pickIdx-th chord with ref note inside
                    int pickCount = 0;
                    int tryNr = 0; //failed tries since the last chord with ref note inside
                    // Example: three voicings, only index 1 spanning C4, and pickIdx 2. Index 1 is
                    // passed with counts 0 and 1 and then chosen on the third visit. If no voicing
                    // spans C4, tryNr passes 1000 and a RuntimeException is thrown.
                    for (int i = 0; ; i = (i + 1) % rangedChords.size()) {
                        List<Note> notes = filteredNoteLists.get(i);
                        //check if ref note inside chord voicing
                        if (notes.get(0).toMidi() <= refHighNote.toMidi() && notes.get(notes.size() - 1).toMidi() >= refHighNote.toMidi()) {
                            if (pickCount == pickIdx) {
                                pickedIdx = i;
                                break;
                            }
                            pickCount++;
                            tryNr = 0;
                            continue;
                        }
                        if (tryNr > 1000) {
                            throw new RuntimeException("isNoteInside tryNr>1000");
                        }
                        tryNr++;
                    }
                }
                else {
                    //check for each chord voicing sum of distances
                    List<Note> prevNotes = aggregatedCalcNoteLists.get(chordIdx - 1);
                    int[] voicingCosts = new int[rangedChords.size()];

                    //for each voicing
                    for (int chIdx = 0; chIdx < rangedChords.size(); chIdx++) {
                        List<Note> currNotes = filteredNoteLists.get(chIdx);

                        int chVoicingCost = 0;

                        //for each both voicing notes
                        int noteCount = Math.max(prevNotes.size(), currNotes.size()); //max number of notes
                        // Notes are paired from the top down, and the shorter list keeps reusing
                        // its lowest note. Example: previous MIDI 60,64,67 against 59,62,65,67
                        // pairs 67-67, 64-65, 60-62 and 60-59, for a cost of 0+1+2+1=4.
                        for (int i = 0; i < noteCount; i++) {
                            Note noteFromPrev = prevNotes.get(Math.max(prevNotes.size() - i - 1, 0)); //from right to left
                            Note noteFromCurr = currNotes.get(Math.max(currNotes.size() - i - 1, 0)); //from right to left
                            int dist = Math.abs(noteFromPrev.toMidi() - noteFromCurr.toMidi());
                            chVoicingCost += dist;
                        }
                        voicingCosts[chIdx] = chVoicingCost;
                    }

                    //find min cost voicing
                    int minVoicingCost = Integer.MAX_VALUE;
                    for (int i = 0; i < rangedChords.size(); i++) {
                        int cost = voicingCosts[i];
                        // The strict comparison keeps the earliest voicing when costs are equal.
                        if (cost < minVoicingCost) {
                            minVoicingCost = cost;
                            pickedIdx = i;
                        }
                    }
                }

                //update voicing (only calculated positions)
                Chord pickedChord = rangedChords.get(pickedIdx);
                // Only chordsInCalcPos changes; chordsInRootPos stays as the progression built it.
                calcPositions.add(pickedChord); //apply voicing prepared for painting
                // The stored note list feeds the cost of the next chord.
                aggregatedCalcNoteLists.add(filteredNoteLists.get(pickedIdx));
            }
        }
    }
}
