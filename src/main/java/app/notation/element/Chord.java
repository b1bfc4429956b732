/*
 * Groups note heads into one chord. The constructor wraps each pitch in a Note, colours it and
 * sorts the notes upwards by staff position. layout places each head, moving crowded neighbours
 * sideways, and then gives each note a horizontal accidental offset in one of three columns. Chord
 * bounds are the union of the note bounds. draw delegates to the notes, and getValue returns the
 * lowest note's duration, so it needs at least one note.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;

import music.theory.NoteDuration;
import notation.Accidental;
import notation.Column;
import notation.Flag;
import notation.ScoreStyle;

public final class Chord extends TimedElement {
    public final ArrayList<Note> notes = new ArrayList<>();

    /**
     * The three lists are index-aligned and staffPositions sets the note count, so the other lists
     * must be at least that long, and so must a per-note colors array. Colours are applied before
     * sorting, so they follow input order.
     */
    public Chord(ArrayList<music.theory.Note> noteData, ArrayList<Float> staffPositions, ArrayList<Accidental> accidentals, Integer[] colors) {
        for (int i = 0; i < staffPositions.size(); i++)
            notes.add(new Note(noteData.get(i), staffPositions.get(i), accidentals.get(i)));

        if (colors.length == 1) {
            color = colors[0];
            for (Note note : notes) note.color = color;
        } else {
            for (int i = 0; i < notes.size(); i++)
                notes.get(i).color = colors[i];
        }

        // Sort notes upwards
        Collections.sort(notes, (first, second) -> Float.compare(first.staffPosition, second.staffPosition));
    }

    /**
     * True if any value in arr lies strictly within 2.5 staff positions of x.
     */
    public static boolean containsNear(ArrayList<Float> arr, float x) {
        for (float currentX : arr) if (Math.abs(x - currentX) < 2.5) return true;
        return false;
    }

    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        if (notes.size() == 0) {
            float h = column.lineY(style, 3);
            float w = currentX;
            bounds = new RectF(w, h, w, h);
            return;
        }

        boolean secondPass = false;
        float xOffset = currentX;
        float w = style.glyphBounds(Flag.NOTE_HEAD_WHOLE).width();
        float spacing = w * 3 / 4;
        float accidental_w = style.glyphBounds(Flag.ACCIDENTAL_SHARP).width();
        float top = Float.MAX_VALUE;
        float left = Float.MAX_VALUE;
        float right = Float.MIN_VALUE;
        float bottom = Float.MIN_VALUE;
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            xOffset = currentX;
            // Special case for consecutive notes that are close enough that they
            // have to be moved apart
            if (i > 0) {
                // A head that is half a position or less above the previous head moves right by
                // three quarters of a whole-head width. The flag makes the next note skip this
                // check and stay unshifted, so positions 1, 1.5 and 2 lay out as left, right,
                // left.
                if (!secondPass) {
                    Note prev = notes.get(i - 1);
                    float delta = note.staffPosition - prev.staffPosition;
                    if (delta <= 0.5) {
                        xOffset += spacing;
                        secondPass = true;
                    }
                } else secondPass = false;
            }

            note.layout(column, style, xOffset);
            RectF rect = note.bounds;
            if (left > rect.left) left = rect.left;
            if (top > rect.top) top = rect.top;
            if (right < rect.right) right = rect.right;
            if (bottom < rect.bottom) bottom = rect.bottom;
        }

        // When all notes have been determined, segment them into different
        // accidental positions based on their pitch positions
        ArrayList<Float> offset1 = new ArrayList<>();
        ArrayList<Float> offset2 = new ArrayList<>();
        // Walks from the highest note down, and each accidental takes the first column with no
        // accidental within 2.5 positions. For example, accidentals at 4, 2.5 and 2 get columns 0,
        // 1 and 2. Note.draw reads the stored offset, and Note.layout uses it on its next run.
        for (int i = notes.size() - 1; i >= 0; --i) {
            Note note = notes.get(i);
            float x = note.headPosition.x - currentX;
            x += style.barWidth;
            float y = note.staffPosition;
            if (note.accidental != Accidental.NONE) {
                int offset = 0;
                if (containsNear(offset1, y)) {
                    if (containsNear(offset2, y)) offset = 2;
                    else {
                        offset = 1;
                        offset2.add(y);
                    }
                } else {
                    offset = 0;
                    offset1.add(y);
                }
                x += offset * accidental_w;
            }
            note.accidentalOffset = x;
        }

        bounds = new RectF(left, top, right, bottom);
    }
    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {
        for (Note note : notes) note.draw(context, style, canvas);
    }

    @Override
    public NoteDuration getValue() {
        return notes.get(0).noteData.duration;
    }
}
