/*
 * Holds an ordered list of notes whose value equality and hash both come from that list.
 */
package app.allevik.theory;

import android.content.Context;

import music.theory.Note;

import java.util.ArrayList;
import java.util.List;

public final class NoteSequence extends Exercise {
    public ArrayList notes;

    @Override
    public final int getOffset() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public final String describe(Context c, app.exercise2.Exercise q) {
        return "DUMMY NOTE ARRAY";
    }

    /**
     * Sequences are equal only when they have the same length and Note.equals holds at each index,
     * so order matters: [C4, E4] and [E4, C4] differ at index 0.
     */
    @Override
    public final boolean equals(Object o) {
        ArrayList notes = this.notes;
        if (o instanceof NoteSequence) {
            ArrayList notes2 = ((NoteSequence) o).notes;
            if (notes2.size() != notes.size()) return false;
            for (int i = 0; i < notes.size(); i++) {
                if (!((Note) notes2.get(i)).equals(notes.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final String toLabel(Context c, app.exercise2.Exercise q, int configuredMode) {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public final List getNotes(Note base, app.exercise2.Exercise q) {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public final String toCode() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public final int hashCode() {
        // Integer.valueOf(x).hashCode() returns x, so this equals the list's own hashCode, which
        // combines the element hashes in order.
        return Integer.valueOf(notes.hashCode()).hashCode();
    }
}
