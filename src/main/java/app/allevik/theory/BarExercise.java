/*
 * Wraps one measure (an IntervalStack) as an exercise. Equality, hashing and toString all defer to
 * that measure. toLabel and toCode both walk the measure's placed intervals: the label lists each
 * distinct duration-and-kind descriptor once, sorted, while the code lists every interval in
 * order, repeats included. getNotes returns an empty list, so this exercise kind supplies no notes
 * of its own.
 */
package app.allevik.theory;

import android.content.Context;

import resources.DrawableMap;
import text.StringUtils;
import music.theory.IntervalStack;
import music.theory.Note;
import music.theory.PlacedInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BarExercise extends Exercise {

    public final IntervalStack measure;

    public BarExercise(IntervalStack measure) {
        this.measure = measure;
    }

    @Override
    public int getOffset() {
        return 3;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BarExercise) {
            BarExercise ex = (BarExercise) obj;
            return measure.equals(ex.measure);
        }
        return false;
    }

    @Override
    public String toLabel(Context c, app.exercise2.Exercise e, int index) {

        // The label opens with the measure's root pair: root.first, a slash, then root.second with
        // a colon separator added through appendNumber.
        String l = DrawableMap.appendNumber(measure.root.second, ": ",
                new StringBuilder().append(measure.root.first).append("/"));

        List<String> descriptors = new ArrayList<>();

        for (PlacedInterval pi : measure.intervals) {
            // Each descriptor pairs the duration's localized name with "notes" or "rests",
            // depending on whether the interval is a Note.
            String desc = StringUtils.builder(pi.interval.getDuration().getLocalizedName(c))
                    .append(pi.interval instanceof Note ? " notes" : " rests").toString();
            // Keeps each descriptor once, so four notes of the same duration add only one entry to
            // the label.
            if (!descriptors.contains(desc)) {
                descriptors.add(desc);
            }

        }

        // Sorting makes the label independent of the order of intervals inside the measure.
        Collections.sort(descriptors);

        l += String.join(", ", descriptors);

        return l;
    }

    @Override
    public List<Note> getNotes(Note root, app.exercise2.Exercise e) {

        return new ArrayList<>();
    }

    @Override
    public String toCode() {
        String string = measure.root.first + "/" + measure.root.second;

        string = StringUtils.concat(string, "T");

        for (PlacedInterval pi : measure.intervals) {
            // Each interval becomes "n" or "r" plus the duration's short name, joined with commas
            // after the root and the "T" marker.
            string = StringUtils.joinWith(string, StringUtils.builder(pi.interval instanceof Note ? "n" : "r")
                    .append(pi.interval.getDuration().getShortName()).toString(), ",");
        }

        return StringUtils.cut(string, 1, 0);
    }

    @Override
    public int hashCode() {
        return measure.hashCode();
    }

    @Override
    public String toString() {
        return measure.toString();
    }
}
