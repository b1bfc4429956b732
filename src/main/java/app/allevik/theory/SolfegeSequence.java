/*
 * Wraps an ordered list of SolfegeNote elements and hands each operation to them. Labels are
 * joined with "-" and codes with ",", and getNotes concatenates each element's single note for the
 * given tonic. equals and hashCode follow the element list.
 */
package app.allevik.theory;

import android.content.Context;


import app.proxy.ContextUtils;

import music.theory.Note;

import text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SolfegeSequence extends Exercise {

    /**
     * Must hold only SolfegeNote objects, since the iterating methods cast each element.
     */
    public final ArrayList elements;

    public SolfegeSequence(ArrayList notes) {
        this.elements = notes;
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public String toLabel(Context context, app.exercise2.Exercise exercise, int toneNameStyle) {
        ArrayList arr = new ArrayList();
        Iterator it = this.elements.iterator();
        while (it.hasNext()) {
            SolfegeNote note = (SolfegeNote) it.next();
            // The same exercise is passed to each note, so every note resolves the naming style
            // and the minor remapping in the same way.
            arr.add(note.toLabel(context, exercise, toneNameStyle));
        }
        return String.join("-", arr);
    }

    @Override
    public List getNotes(Note tonic, app.exercise2.Exercise exercise) {
        ArrayList notes = new ArrayList();
        Iterator it = this.elements.iterator();
        while (it.hasNext()) notes.addAll(((SolfegeNote) it.next()).getNotes(tonic, exercise));
        return notes;
    }

    @Override
    public String toCode() {
        ArrayList arr = new ArrayList();
        Iterator it = this.elements.iterator();
        while (it.hasNext()) arr.add(((SolfegeNote) it.next()).toCode());
        return String.join(",", arr);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SolfegeSequence ? ContextUtils.listsEqual(((SolfegeSequence) o).elements, this.elements) : false;
    }

    @Override
    public int hashCode() {
        return this.elements.hashCode();
    }

    public String toString() {
        String appendSeparator = "";
        Iterator it2 = this.elements.iterator();
        while (it2.hasNext()) {
            SolfegeNote note = (SolfegeNote) it2.next();
            // Each name is followed by "-" and StringUtils.cut trims the result; with no elements
            // the text is "empty melody".
            appendSeparator = StringUtils.toBuilder(appendSeparator).append(note.toString()).append("-").toString();
        }
        return !appendSeparator.isEmpty() ? StringUtils.cut(appendSeparator, 1, 0) : "empty melody";
    }
}
