/*
 * Lays out a key signature as a row of identical sharp or flat glyphs. layout picks a table of
 * staff positions by clef and accidental and places count glyphs left to right, 0.3 of the style
 * spacing apart. It records their origins and the enclosing bounds. draw then prints the symbol at
 * each stored point, so it depends on an earlier layout.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

import notation.Accidental;
import notation.Column;
import notation.Flag;
import notation.ScoreStyle;

public final class KeySignature extends Element implements Serializable {
    /**
     * The number of accidentals, which can be at most 8 because each position table holds 8
     * entries.
     */
    public final int count;
    public final Accidental accidental;
    // Needed to calculate where to place the accidentals
    public final music.theory.Clef clef;

    public float spacing;
    public String symbol;
    public transient ArrayList points;

    /**
     * Staff positions, in drawing order, for each accidental of a key, with one table for each
     * clef family and accidental type.
     */
    public static final float[] trebleSharpPositions = {
            5, 3.5f, 5.5f, 4, 2.5f, 4.5f, 3, 5
    };
    public static final float[] trebleFlatPositions = {
            3, 4.5f, 2.5f, 4, 2, 3.5f, 1.5f, 3
    };
    public static final float[] bassSharpPositions = {
            4, 2.5f, 4.5f, 3, 1.5f, 3.5f, 2, 4
    };
    public static final float[] bassFlatPositions = {
            2, 3.5f, 1.5f, 3, 1, 2.5f, 0.5f, 2
    };
    public static final float[] altoSharpPositions = {
            4.5f, 3, 5, 3.5f, 2, 4, 2.5f, 4.5f
    };
    public static final float[] altoFlatPositions = {
            2.5f, 4, 2, 3.5f, 1.5f, 3, 1, 2.5f
    };

    public KeySignature(music.theory.Clef clef, Accidental acc, int count) {
        this.count = count;
        this.accidental = acc;
        this.clef = clef;
    }

    // Accidental order: F● C● G● D● A● E● B●
    // Sharp positions order differs from flat position order
    public static final int sharpOrder[] = {4, 1, 5, 2, 6, 3, 7};
    /**
     * flatOrder is sharpOrder reversed.
     */
    public static final int flatOrder[] = {7, 3, 6, 2, 5, 1, 4};

    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        points = new ArrayList<>();
        Flag accidental = this.accidental == Accidental.FLAT ? Flag.ACCIDENTAL_FLAT : Flag.ACCIDENTAL_SHARP;
        symbol = style.glyphs.symbol(accidental);
        spacing = style.spacing * 0.3f;
        RectF symbolRect = style.glyphBounds(accidental);
        float heightMax = Float.MIN_VALUE;
        float heightMin = Float.MAX_VALUE;
        float finalX = currentX;
        float x = currentX;
        float y;

        // All five treble variants share the treble tables. Any clef other than these, bass and
        // alto leaves positions null, which the loop only tolerates when count is 0.
        float[] positions = null;
        if (this.clef.equals(music.theory.Clef.TREBLE) ||
                this.clef.equals(music.theory.Clef.TREBLE_8va) ||
                this.clef.equals(music.theory.Clef.TREBLE_8vb) ||
                this.clef.equals(music.theory.Clef.TREBLE_15ma) ||
                this.clef.equals(music.theory.Clef.TREBLE_15mb)) {
            if (this.accidental == Accidental.FLAT) positions = trebleFlatPositions;
            else positions = trebleSharpPositions;
        } else if (this.clef.equals(music.theory.Clef.BASS)) {
            if (this.accidental == Accidental.FLAT) positions = bassFlatPositions;
            else positions = bassSharpPositions;
        } else if (this.clef.equals(music.theory.Clef.ALTO)) {
            if (this.accidental == Accidental.FLAT) positions = altoFlatPositions;
            else positions = altoSharpPositions;
        }

        // x advances after every glyph but the last, so finalX ends at the last glyph's origin.
        // With d = spacing, count 3 gives origins at currentX, currentX+d and currentX+2d, and a
        // right edge at currentX+2d plus the glyph's right.
        for (int i = 0; i < this.count; i++) {
            y = column.lineY(style, positions[i]);
            points.add(new PointF(x, y));
            if (heightMax < y + symbolRect.bottom) heightMax = y + symbolRect.bottom;
            if (heightMin > y + symbolRect.top) heightMin = y + symbolRect.top;
            finalX = x;
            if (i != this.count - 1) x += spacing;
        }
        if (this.count == 0) {
            float h = column.lineY(style, 3);
            finalX = currentX;
            bounds = new RectF(
                    finalX,
                    h,
                    finalX,
                    h
            );
        } else {
            bounds = new RectF(
                    currentX,
                    heightMin,
                    finalX + symbolRect.right,
                    heightMax
            );
        }
    }

    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {
        // glyphPaint's colour is not set here, so the symbols use whatever colour the paint last
        // held.
        for (PointF point : (ArrayList<PointF>)points)
            canvas.drawText(symbol, point.x, point.y, style.glyphPaint);
    }
}
