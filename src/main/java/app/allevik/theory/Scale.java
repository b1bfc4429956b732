/*
 * Describes a scale exercise by the half-step offsets of its inner degrees above the root, plus a
 * direction code: 1 is ascending and 2 is descending, and toString also names 3. parse and toCode
 * mirror each other through a leading "-" that marks descending. getNotes spells the scale from
 * the root up to its octave and, for descending, reverses it one octave lower. toLabel looks up
 * the localized name using the ascending form, and toScale passes the same offsets to
 * music.theory.Scale.
 */
package app.allevik.theory;

import android.content.Context;

import com.calrilia.allevik.R;

import arrays.IntArrays;
import app.proxy.ContextUtils;
import text.StringUtils;
import music.theory.Interval2;
import music.theory.Note;
import arrays.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Scale extends Exercise {

    public final int[] halftones;
    public final int direction;

    public Scale(int[] halftones, int direction) {
        this.halftones = halftones;
        this.direction = direction;
    }

    /**
     * A leading "-" means direction 2, and anything else means 1, so a descending toCode result
     * parses back to an equal Scale. An empty string throws at charAt.
     */
    public static Scale parse(String string) {
        int dir = 1;
        if (string.charAt(0) == '-') {
            string = string.substring(1);
            dir = 2;
        }

        int[] scale = IntArrays.parse(string);
        return new Scale(scale, dir);
    }

    @Override
    public int getOffset() {
        // The direction code itself serves as the offset.
        return direction;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Scale) {
            Scale s2 = ((Scale) obj);

            int[] otherHalftones = s2.halftones;
            int otherDir = s2.direction;
            if (otherDir != direction) {
                return false;
            }
            if (halftones.length == otherHalftones.length) {
                for (int i = 0; i < halftones.length; i++) {
                    if (halftones[i] != otherHalftones[i]) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public String toLabel(Context c, app.exercise2.Exercise e, int index) {
        // Names are keyed by the ascending variant, so both directions of a scale share one
        // resource. An unregistered offset list throws instead of returning a label.
        Integer st = (Integer) Scales.scaleNames.get(new Scale(halftones, 1));

        if (st == null) {
            throw new IllegalStateException("Unknown scale : " + toCode());
        }
        String base = c.getString(st);

        // Index 0 gets the bare name. Later indices append a short direction word, and any
        // direction other than 1 counts as descending.
        if (index != 0) {
            base = StringUtils.concat(base, " ");

            if (direction == 1) {
                base = StringUtils.builder(base).append(c.getString(R.string.ascending_short)).toString();
            } else {
                base = StringUtils.builder(base).append(c.getString(R.string.descending_short)).toString();
            }
        }

        return base;

    }

    @Override
    public List<Note> getNotes(Note root, app.exercise2.Exercise e) {

        ArrayList<Note> notes = new ArrayList<>();
        notes.add(root);

        // Each offset becomes a note above the root, and the root's letter and accidental one
        // octave up then close the scale: offsets from C4 give C4, the inner degrees, then C5.
        for (Interval2 halfTone : ContextUtils.toIntervals(halftones)) {
            notes.add(halfTone.getNoteAbove(root));
        }
        notes.add(new Note(root.letter, root.octave + 1, root.accidental));

        // For descending scales, each note is moved down an octave and inserted at the front. The
        // list then runs from the root down to the note an octave below it, for example C4 down to
        // C3. Direction 3 gets no reversal.
        if (direction == 2) {

            List<Note> reverse = new ArrayList<>();
            for (Note n : notes) {
                Note n2 = new Note(n.letter, n.octave - 1, n.accidental);
                reverse.add(0, n2);
            }

            notes = (ArrayList<Note>) reverse;
        }

        return notes;
    }

    @Override
    public String toCode() {
        return (direction == 2 ? "-" : "") + IntArrays.join(halftones);
    }

    @Override
    public int hashCode() {

        int s = 0;
        for (int st : halftones) {
            s += st;
        }
        // Sums the offsets and scales the total by ArrayUtils.ordinal of the direction. Equal
        // scales share both, so their hashes match.
        return (s * ArrayUtils.ordinal(direction)) + "".hashCode();
    }

    public music.theory.Scale toScale() {
        return new music.theory.Scale(ContextUtils.toIntervals(halftones));
    }

    @Override
    public String toString() {
        return "TEScale" +
                "{halftones=" + Arrays.toString(halftones) +
                ", direction=" + ((
                direction == 1) ? "ASCENDING" : (
                (direction == 2) ? "DESCENDING" : (
                        (direction == 3) ? "ANY" : "null"))) +
                '}';
    }
}
