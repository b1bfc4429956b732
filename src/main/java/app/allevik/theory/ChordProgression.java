/*
 * Models a chord progression as a base scale plus two lists that are matched by index. The first
 * list holds parsed chords, and only their roots place each step. The second list holds chords
 * whose intervals are stacked on that step's root. getChordNotes does this pairing to turn the
 * progression into concrete notes above a chosen root, and getSpan and getChordVectors both build
 * on its result. The string constructor fills only the first list, so the second must be filled,
 * at least as long, before toCode, getChordNotes or getSpan are used.
 */
package app.allevik.theory;

import android.content.Context;

import music.theory.Interval2;
import music.theory.MusicElement;
import music.theory.Note;
import music.theory.PitchClass;
import piano.BlackKeyBitmapCache;
import app.proxy.ContextUtils;
import text.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class ChordProgression extends Exercise {
    /**
     * Chords parsed from the constructor's strings; their names feed the summary, label and code,
     * and their roots position each step.
     */
    public ArrayList<MusicElement> chordsInRootPos;
    /**
     * Chords aligned by index with chordsInRootPos; their intervals, not their roots, decide which
     * notes sound at each step.
     */
    public ArrayList chordsInCalcPos;
    public music.theory.Scale baseScale;

    public ChordProgression() {
    }

    /**
     * Each string is parsed in order by BlackKeyBitmapCache.parseChord; the calc-position list
     * starts empty here.
     */
    public ChordProgression(music.theory.Scale scale, String[] arr) {
        chordsInRootPos = new ArrayList<>();
        chordsInCalcPos = new ArrayList<>();
        baseScale = scale;
        for (String chord : arr) {
            chordsInRootPos.add(BlackKeyBitmapCache.parseChord(chord));
        }
    }

    public final String toSummary(Context c, app.exercise2.Exercise q) {
        return (String) chordsInRootPos.stream().map(e -> ((MusicElement) e).getName(false)).collect(Collectors.joining(", "));
    }

    @Override
    public final int getOffset() {
        return 3;
    }

    @Override
    public final int getSpan(app.exercise2.Exercise q, boolean above) {
        // Both the reference and the root passed to getChordNotes are C4, so each distance is
        // measured from the progression's own root; a note 16 semitones above C4 gives diff 16 and
        // raises maxUp to 16.
        Note rootNote = Note.C4;
        Note baseNote = Note.C4;
        int maxUp = 0;
        int maxDown = 0;
        for (Object chordNotes : getChordNotes(baseNote)) {
            for (Note n : (List<Note>) chordNotes) {
                int diff = n.toMidi() - rootNote.toMidi();
                // A note equal to C4 takes the upward branch with diff 0; with no notes at all
                // both maxima stay 0.
                if (diff < 0) {
                    if (maxDown < -diff) {
                        maxDown = -diff;
                    }
                } else {
                    if (maxUp < diff) {
                        maxUp = diff;
                    }
                }
            }
        }
        if (above) {
            return maxUp;
        } else {
            return maxDown;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof ChordProgression) {
            ChordProgression p = (ChordProgression) o;
            // Compares the same three fields that hashCode hashes, so equal progressions hash
            // alike.
            return baseScale.equals(p.baseScale) && chordsInRootPos.equals(p.chordsInRootPos) && chordsInCalcPos.equals(p.chordsInCalcPos);
        }
        return false;
    }

    @Override
    public final String toLabel(Context c, app.exercise2.Exercise q, int mode) {
        var ret = "";
        for (Object o : chordsInRootPos) {
            MusicElement chord = (MusicElement) o;
            // Each name is followed by "-", and the final cut of 1 matches that one-character
            // separator.
            ret = StringUtils.concat(ret + chord.getName(false), "-");
        }
        return StringUtils.cut(ret, 1, 0);
    }

    @Override
    public final List getNotes(Note base, app.exercise2.Exercise q) {
        return null;
    }

    @Override
    public final String toCode() {
        var result = "";
        // A freshly constructed progression has an empty calc list, so encoding throws
        // IllegalStateException until that list is filled.
        if (chordsInCalcPos.isEmpty()) {
            throw new IllegalStateException("chordsInCalcPos is empty");
        }
        // The code has three sections joined by ';': the encoded scale, the comma-separated
        // encoded root chords, and the calc chords' getName(true) names.
        result = StringUtils.concat(ContextUtils.encodeScale(baseScale), ";");
        for (Object o : chordsInRootPos) {
            MusicElement chord = (MusicElement) o;
            result = StringUtils.newBuilder(result).append(BlackKeyBitmapCache.encodeChord(chord)).append(",").toString();
        }
        // The cut of 1 matches the ',' written after the last root chord, before the next ';' is
        // added.
        result = StringUtils.concat(StringUtils.cut(result, 1, 0), ";");
        for (Object chordInCalcPos : chordsInCalcPos) {
            music.theory.Chord c = (music.theory.Chord) chordInCalcPos;
            result = StringUtils.newBuilder(result).append(c.getName(true)).append(",").toString();
        }
        result = StringUtils.cut(result, 1, 0);
        return result;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(baseScale, chordsInRootPos, chordsInCalcPos);
    }

    /**
     * Get the actual notes for chord progression for given root note.
     */
    public final ArrayList getChordNotes(Note root) {
        // Index k reads both lists, so chordsInCalcPos needs at least as many entries as
        // chordsInRootPos, or get(k) throws IndexOutOfBoundsException.
        ArrayList chordsInRootPos = this.chordsInRootPos;
        ArrayList ret = new ArrayList<>();
        for (int k = 0; k < chordsInRootPos.size(); k++) {
            // Each step's base note is the element's root applied above the given note with
            // getNoteAbove; every interval of the k-th calc chord is then taken from that base.
            Note baseCalculationChord = ((MusicElement) chordsInRootPos.get(k)).root.getNoteAbove(root);
            ArrayList arr = new ArrayList<>();
            ArrayList intervals = ((music.theory.Chord) chordsInCalcPos.get(k)).intervals;
            for (Object o : intervals) {
                Interval2 interval = (Interval2) o;
                arr.add(interval.getNoteAbove(baseCalculationChord));
            }
            ret.add(arr);
        }
        return ret;
    }

    /**
     * Get the pitch vectors of each chord of the progression for given root note.
     */
    public final ArrayList getChordVectors(Note root) {
        ArrayList ret = new ArrayList();
        for (Object o : getChordNotes(root)) {
            List chordNotes = (java.util.List) o;
            ArrayList vector = new ArrayList();
            for (Object chordNote : chordNotes) {
                Note n = (Note) chordNote;
                // Each note becomes a PitchClass built from its MIDI number, and each inner list
                // keeps the note order of its chord.
                vector.add(new PitchClass(n.toMidi()));
            }
            ret.add(vector);
        }
        return ret;
    }

    @Override
    public final String toString() {
        return "TEChordProgression{baseScale=" + baseScale + ", chordsInRootPos=" + chordsInRootPos + ", chordsInCalcPos=" + chordsInCalcPos + "}";
    }
}
