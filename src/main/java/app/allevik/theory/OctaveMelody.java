/*
 * Holds a melody as a list of TonalNoteWithOctave elements plus a major flag. getNotes
 * concatenates each element's notes, and toLabel reuses it with C4 as tonic to report the largest
 * step. toCode joins the element codes after the flag.
 */
package app.allevik.theory;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;


import app.proxy.ContextUtils;

import music.theory.Note;

import text.StringUtils;

public final class OctaveMelody extends Exercise {

    /**
     * Elements must be TonalNoteWithOctave objects; getNotes and toCode cast each one and fail
     * with ClassCastException otherwise.
     */
    public final ArrayList elements;
    public final boolean major;

    public OctaveMelody(ArrayList notes, boolean major) {
        this.elements = notes;
        this.major = major;
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public String toLabel(Context context, app.exercise2.Exercise exercise, int toneNameStyle) {
        String appendSeparator = this.elements.size() + " notes with max step ";
        List notes = getNotes(Note.C4, exercise);
        int maxInterval = 0;
        // Keeps the largest absolute MIDI difference between neighbours: MIDI numbers 60, 64, 62
        // give steps 4 and 2, so 4. With fewer than two notes it stays 0.
        for (int i = 1; i < notes.size(); i++) {
            maxInterval = Math.max(maxInterval, Math.abs(((Note) notes.get(i)).toMidi() - ((Note) notes.get(i - 1)).toMidi()));
        }
        return StringUtils.toBuilder(appendSeparator).append(new Interval(maxInterval).getShortName(context)).toString();
    }

    @Override
    public List getNotes(Note tonic, app.exercise2.Exercise exercise) {
        ArrayList tonalNoteList = new ArrayList();
        Iterator it = this.elements.iterator();
        while (it.hasNext()) tonalNoteList.addAll(((TonalNoteWithOctave) it.next()).getNotes(tonic, exercise));
        return tonalNoteList;
    }

    @Override
    public String toCode() {
        ArrayList arr = new ArrayList();
        Iterator it = this.elements.iterator();
        while (it.hasNext()) {
            arr.add(((TonalNoteWithOctave) it.next()).toCode());
        }
        // The code is the flag as "1" or "0", then ";", then the element codes joined by ",", for
        // example "1;x,y".
        return StringUtils.appendAll(new StringBuilder(), this.major ? "1" : "0", ";", String.join(",", arr));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OctaveMelody
                ? ContextUtils.listsEqual(((OctaveMelody) o).elements, this.elements) && this.major == ((OctaveMelody) o).major : false;
    }

    @Override
    public int hashCode() {
        // The flag moves the list hash by +1 or -1, matching equals, which compares both the list
        // and the flag.
        return this.elements.hashCode() + (this.major ? 1 : -1);
    }

    public String toString() {
        return "TETonalMelodyWithOctave{notes=" + this.elements + ", major=" + this.major + "}";
    }
}
