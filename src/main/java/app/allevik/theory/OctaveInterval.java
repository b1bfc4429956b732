/*
 * Represents an interval item as an octave Clef, an Interval2 and a root Note. It yields two
 * notes, the root and the note the interval places above it, plus a localized label. It also
 * builds a three-field ';' code, which parse splits back into octave, root and interval.
 */
package app.allevik.theory;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


import app.exercise3.IntervalListExercise;

import music.theory.Clef;
import music.theory.Interval;
import music.theory.Interval2;
import music.theory.Note;

import arrays.IntArrays;

import text.StringUtils;

public final class OctaveInterval extends Exercise {
    public final Clef octave;
    public final Interval2 interval;
    public final Note root;

    public OctaveInterval(Clef octave, Interval2 interval, Note root) {
        this.octave = octave;
        this.interval = interval;
        this.root = root;
    }

    @Override
    public int getOffset() {
        return 1;
    }

    @Override
    public String toLabel(Context context, app.exercise2.Exercise exercise, int toneNameStyle) {
        // Interval list exercises show only the degree's name resource, ignoring quality, while
        // other exercises use the full localized interval name.
        return exercise instanceof IntervalListExercise
                ? context.getString(Interval.NAME_RES_IDS[this.interval.degree.ordinal()])
                : this.interval.getLocalizedName(context, Locale.getDefault());
    }

    @Override
    public List getNotes(Note tonic, app.exercise2.Exercise note) {
        // The tonic and exercise arguments are not used: the pair is built from the stored root.
        ArrayList<Note> notes = new ArrayList<>();
        notes.add(this.root);
        notes.add(this.interval.getNoteAbove(this.root));
        return notes;
    }

    @Override
    public String toCode() {
        return StringUtils.toBuilder(StringUtils.appendSeparator(StringUtils.toBuilder(StringUtils.appendSeparator("" + this.octave.getOffset(), ";"))
                .append(this.root.getName()).toString(), ";")).append(this.interval.toSymbol(true)).toString();
    }

    /**
     * Expects at least three ';'-separated fields in the order octave, root, interval; fewer
     * fields throw ArrayIndexOutOfBoundsException. The constructor takes the interval before the
     * root.
     */
    public static OctaveInterval parse(String source) {
        String[] sepparated = source.split(";");
        Clef octave = Clef.parse(sepparated[0]);
        Note root = Note.parse(sepparated[1]);
        return new OctaveInterval(octave, IntArrays.parseInterval(sepparated[2]), root);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OctaveInterval)) return false;
        OctaveInterval other = (OctaveInterval) o;
        if (!this.interval.equals(other.interval)) return false;
        if (!this.root.equals(other.root)) return false;
        return this.octave.equals(other.octave);
    }

    @Override
    public int hashCode() {
        // Sums the same three fields that equals compares, so equal items hash alike.
        return Integer.valueOf(this.root.hashCode() + (this.octave.hashCode() + this.interval.hashCode())).hashCode();
    }

    public String toString() {
        return this.interval + " from " + this.root + " in " + this.octave;
    }
}
