/*
 * Represents one chord item as an octave Clef, a ChordVoicing and a root Note, and turns it into a
 * display label, a list of Notes to play and a ';'-separated code string. getNotes stacks the
 * voicing's intervals on the root. It then reorders the notes by octave shifts driven by the
 * voicing's repeats, extended flag and inversion. Finally it appends any intervals beyond the
 * fourth note above the others. equals and hashCode both use all three fields.
 */
package app.allevik.theory;

import android.content.Context;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import arrays.ArrayUtils;

import music.theory.ChordVoicing;
import music.theory.Clef;
import music.theory.Interval2;
import music.theory.Note;

import resources.DrawableMap;

import arrays.IntArrays;

import text.StringUtils;

public final class ChordStep extends Exercise {
    public final Clef octave;
    public final ChordVoicing chord;
    public final Note root;

    public ChordStep(Clef octave, ChordVoicing chord, Note root) {
        this.octave = octave;
        this.chord = chord;
        this.root = root;
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public String toLabel(Context context, app.exercise2.Exercise exercise, int toneNameStyle) {
        // With toneNameStyle other than 0 the raw chord symbol is returned unchanged; only style 0
        // builds a root name plus an abbreviated symbol.
        String simpleLabel = this.chord.spec.getSymbol();
        if (toneNameStyle != 0) {
            return simpleLabel;
        }
        // Only the exact symbol "maj" is blanked, so a root of C gives plain "C" while "maj7"
        // keeps its text; below, "min7" becomes "m7", "aug" becomes "+" and "dom7" becomes "7".
        if (simpleLabel.equals("maj")) {
            simpleLabel = "";
        }
        return this.root.getPitchClassName() + simpleLabel.replace("min", "m").replace("aug", "+").replace("dom", "");
    }

    @Override
    public List getNotes(Note tonic, app.exercise2.Exercise exercise) {
        int freq = this.chord.repeats;
        List intervals = Collections.unmodifiableList(this.chord.spec.intervals);
        List notes = new ArrayList();
        notes.add(this.root);
        // At most the root plus three intervals are voiced here; any further intervals are placed
        // after the repeat and inversion steps.
        int noteCount = Math.min(intervals.size() + 1, 4);
        for (int i = 0; i < noteCount - 1; i++) {
            notes.add(((Interval2) intervals.get(i)).getNoteAbove(this.root));
        }
        if (freq > 0) {
            // Each pass removes the current first note and appends it after shiftOctave(1); for
            // root C4 with intervals giving E4 and G4 and repeats 1, [C4, E4, G4] becomes [E4, G4,
            // C4.shiftOctave(1)].
            if (noteCount == 3 || !this.chord.extended) {
                for (int i2 = 0; i2 < freq; i2++) {
                    Note note = (Note) notes.get(0);
                    Note note2 = note.shiftOctave(1);
                    notes.remove(note);
                    notes.add(note2);
                }
            } else if (noteCount == 4) {
                // For an extended four-note voicing the note at index 1 is moved instead, so the
                // lowest note stays in place.
                for (int i3 = 0; i3 < freq; i3++) {
                    Note note3 = (Note) notes.get(1);
                    Note note4 = note3.shiftOctave(1);
                    notes.remove(note3);
                    notes.add(note4);
                }
            }
        }
        // Inversion 2 moves one more note to the end: index 1 when there are three notes, index 2
        // when there are four.
        if (this.chord.inversion == 2) {
            int index = noteCount == 3 ? 1 : 2;
            Note note5 = (Note) notes.get(index);
            Note note6 = note5.shiftOctave(1);
            notes.remove(index);
            notes.add(note6);
        }
        if (intervals.size() + 1 > noteCount) {
            List callNotes = new ArrayList();
            for (int i4 = 0; i4 < (intervals.size() + 1) - noteCount; i4++) {
                callNotes.add(((Interval2) intervals.get(i4 + noteCount - 1)).getNoteAbove(this.root));
            }
            // All extra notes are shifted together, keeping their spacing, until the first is no
            // lower in MIDI number than the note StringUtils.getElement(1, notes) returns.
            while (((Note) callNotes.get(0)).toMidi() < ((Note) StringUtils.getElement(1, notes)).toMidi()) {
                for (int i5 = 0; i5 < callNotes.size(); i5++) {
                    callNotes.set(i5, ((Note) callNotes.get(i5)).shiftOctave(1));
                }
            }
            notes.addAll(callNotes);
        }
        return notes;
    }

    @Override
    public String toCode() {
        return StringUtils.toBuilder(StringUtils.appendSeparator(StringUtils.toBuilder(StringUtils.appendSeparator("" + this.octave.getOffset(), ";")).append(this.root.getName()).toString(), ";")).append(DrawableMap.withSeparator(IntArrays.listToString(Collections.unmodifiableList(this.chord.spec.intervals)), ";").append(ArrayUtils.inversionName(this.chord.inversion)).append(";").append(this.chord.repeats).toString()).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChordStep)) return false;
        ChordStep other = (ChordStep) o;
        if (!this.chord.equals(other.chord)) return false;
        if (!this.root.equals(other.root)) return false;
        return this.octave.equals(other.octave);
    }

    @Override
    public int hashCode() {
        return Integer.valueOf(this.octave.hashCode() + (this.root.hashCode() + this.chord.hashCode())).hashCode();
    }

    public String toString() {
        return this.root.toString() + this.chord.toString();
    }
}
