/*
 * Wraps a MIDI note number and renders it as a note name followed by an octave. fromPitches
 * converts notes through their MIDI numbers, keeping their order. Equality and hash depend only on
 * that number, so the same name an octave apart gives two different values.
 */
package music.theory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PitchClass implements Serializable {
    public final int semitone;// MIDI note number

    public PitchClass(int semitone) {
        this.semitone = semitone;
    }

    /**
     * Returns a new list that matches the input one for one; an empty input gives an empty list.
     */
    public static ArrayList<PitchClass> fromPitches(List<Note> notes) {
        ArrayList<PitchClass> result = new ArrayList<>();

        for (Note note : notes) {
            result.add(new PitchClass(note.toMidi()));
        }

        return result;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof PitchClass)) return false;

        PitchClass that = (PitchClass) o;

        if (that.semitone != this.semitone) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.valueOf(semitone).hashCode();
    }

    @Override
    public final String toString() {
        // Follows the MIDI convention in which note 60 is in octave 4: 60 / 12 - 1 = 4.
        String octave = String.valueOf(semitone / 12 - 1);

        String noteString;

        // The remainder picks the name within the octave: 61 % 12 = 1 gives "Cis4". A negative
        // semitone gives a negative remainder, so no case matches and only the octave is returned;
        // -1 gives "-1", since -1 / 12 is 0 in Java.
        switch (semitone % 12) {
            case 0:
                noteString = "C";
                break;
            case 1:
                noteString = "Cis";
                break;
            case 2:
                noteString = "D";
                break;
            case 3:
                noteString = "Dis";
                break;
            case 4:
                noteString = "E";
                break;
            case 5:
                noteString = "F";
                break;
            case 6:
                noteString = "Fis";
                break;
            case 7:
                noteString = "G";
                break;
            case 8:
                noteString = "Gis";
                break;
            case 9:
                noteString = "A";
                break;
            case 10:
                noteString = "Ais";
                break;
            case 11:
                noteString = "B";
                break;
            default:
                noteString = "";
        }

        return noteString + octave;
    }
}
