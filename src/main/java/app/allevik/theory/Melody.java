/*
 * Represents a melody exercise as an array of signed half-step moves between consecutive notes.
 * getNotes turns the moves into concrete notes starting from a given root. toLabel and
 * describeWith both build on that note list, toLabel always starting from C4. getOffset picks its
 * value from two calls to the inherited getSpan. Equality compares the steps in order, while the
 * hash only sums them.
 */
package app.allevik.theory;

import android.content.Context;

import arrays.IntArrays;
import app.exercise2.Question;
import text.StringUtils;
import music.theory.Note;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Melody extends Exercise {

    public final int[] steps;

    public Melody(int[] steps) {
        this.steps = steps;
    }

    @Override
    public int getOffset() {
        // Gives 1 when getSpan with true is positive, otherwise 2 when getSpan with false is
        // positive, otherwise 3; both calls pass a null exercise.
        return getSpan(null, true) > 0 ? 1 : (getSpan(null, false) > 0 ? 2 : 3);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Melody) {
            int[] os = ((Melody) obj).steps;
            if (steps.length == os.length) {
                for (int i = 0; i < steps.length; i++) {
                    if (steps[i] != os[i]) {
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
        // The note count is steps plus one, so three moves read as "4 notes".
        String text = (steps.length + 1) + " notes with max step ";
        int maxSpan = 0;
        // Notes are built from C4 only to measure the largest absolute MIDI jump between
        // neighbours. For steps {2, -5} the jumps are 2 and 5, so maxSpan is 5, and that value is
        // named through Interval's short name.
        List<Note> notes = getNotes(Note.C4, e);
        for (int i = 1; i < notes.size(); i++) {
            maxSpan = Math.max(maxSpan, Math.abs(notes.get(i).toMidi() - notes.get(i - 1).toMidi()));
        }
        text = StringUtils.builder(text).append(new Interval(maxSpan).getShortName(c)).toString();
        return text;
    }

    @Override
    public List<Note> getNotes(Note root, app.exercise2.Exercise e) {

        ArrayList<Note> notes = new ArrayList<>();
        notes.add(root);

        int midi = root.toMidi();

        for (int s : steps) {

            // Each step starts from the previous note's MIDI value, so the moves accumulate: root
            // 60 with steps {2, 3} yields 62, then 65.
            Note n2 = Note.fromMidi(midi + s, 6);
            notes.add(n2);
            midi = n2.toMidi();
        }

        return notes;
    }

    @Override
    public String toCode() {
        return IntArrays.join(steps);
    }

    @Override
    public String describeWith(Context context, app.exercise2.Exercise e, Question q) {
        String st = "";
        for (Note n : getNotes(q.answerNote, e)) {
            st = StringUtils.builder(st).append(n.getPitchClassName()).append(" - ").toString();
        }
        // Every name is followed by " - ". The length check keeps the cut from running on a string
        // of three characters or fewer.
        if (st.length() > 3) {
            st = StringUtils.cut(st, 3, 0);
        }
        return st;
    }

    @Override
    public int hashCode() {

        // Sums the steps, so equal melodies hash equal, while the same steps in a different order
        // also collide.
        int s = 0;
        for (int st : steps) {
            s += st;
        }
        return Integer.valueOf(s).hashCode();
    }

    @Override
    public String toString() {
        return "TEMelody: " + Arrays.toString(steps);
    }
}
