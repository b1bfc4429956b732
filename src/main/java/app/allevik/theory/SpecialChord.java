/*
 * Represents a chord built from a music.theory.Scale spec on a root Note, within an octave Clef.
 * Its notes come from the spec's notesFrom and its label from the spec's name. Its code joins the
 * octave offset, root name and interval list with ";".
 */
package app.allevik.theory;

import android.content.Context;

import java.util.Arrays;
import java.util.List;


import music.theory.Clef;
import music.theory.Note;

import arrays.IntArrays;

import text.StringUtils;

public final class SpecialChord extends Exercise {
    public final music.theory.Scale chordSpec;
    public final Clef octave;
    public final Note root;

    public SpecialChord(Clef octave, music.theory.Scale chordSpec, Note root) {
        this.octave = octave;
        this.chordSpec = chordSpec;
        this.root = root;
    }

    @Override
    public int getOffset() {
        return 1;
    }

    @Override
    public String toLabel(Context context, app.exercise2.Exercise exercise, int toneNameStyle) {
        return this.chordSpec.getName(context);
    }

    @Override
    public List getNotes(Note tonic, app.exercise2.Exercise exercise) {
        // The tonic and exercise are not used; the notes depend only on the spec and the stored
        // root.
        return this.chordSpec.notesFrom(this.root);
    }

    @Override
    public String toCode() {
        return StringUtils.toBuilder(StringUtils.appendSeparator(StringUtils.toBuilder(StringUtils.appendSeparator("" + this.octave.getOffset(), ";"))
                .append(this.root.getName()).toString(), ";")).append(IntArrays.listToString(Arrays.asList(this.chordSpec.intervals))).toString();
    }

    @Override
    public boolean equals(Object o) {
        // The octave is left out of both equality and hashCode, so items that differ only in
        // octave are equal.
        if (!(o instanceof SpecialChord)) return false;
        SpecialChord other = (SpecialChord) o;
        if (!this.chordSpec.equals(other.chordSpec)) return false;
        return this.root.equals(other.root);
    }

    @Override
    public int hashCode() {
        return Integer.valueOf(this.chordSpec.hashCode() + this.root.hashCode()).hashCode();
    }
}
