/*
 * Represents a rest. The constructor picks the rest glyph from the duration type. layout places
 * the glyph on the middle staff line, adds any augmentation dots and computes bounds, and draw
 * renders the glyph and dots in the element's colour.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import music.theory.NoteDuration;
import notation.Column;
import notation.Flag;
import notation.Glyphs;
import notation.ScoreStyle;
import arrays.ArrayUtils;

public final class Rest extends TimedElement {
    public final Flag restType;
    public String symbol;

    public transient PointF position;
    public transient PointF[] dots;

    public final music.theory.Rest restData;

    public Rest(music.theory.Rest data) {
        this.restData = data;
        int durationType = data.duration.type;
        Typeface typeface = Glyphs.typeface;
        // Indices 0 to 8 map, in order, to maxima, longa, breve, whole, half, quarter, eighth,
        // 16th and 32nd rests. Any other index leaves restType null.
        switch (ArrayUtils.toIndex(durationType)) {
            case 3: // whole
                restType = Flag.REST_WHOLE;
                break;
            case 4: // half
                restType = Flag.REST_HALF;
                break;
            case 5: // quarter
                restType = Flag.REST_QUARTER;
                break;
            case 6: // eighth
                restType = Flag.REST_EIGHTH;
                break;
            case 7: // 16th
                restType = Flag.REST_SIXTEENTH;
                break;
            case 8: // 32nd
                restType = Flag.REST_THIRTYSECOND;
                break;
            case 0: // maxima
                restType = Flag.REST_LARGE;
                break;
            case 1: // longa
                restType = Flag.REST_LONG;
                break;
            case 2: // breve
                restType = Flag.REST_BREVE;
                break;
            default:
                restType = null;
                break;
        }
    }

    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        this.symbol = style.glyphs.symbol(restType);
        this.position = new PointF(currentX, column.lineY(style, 3));
        RectF rect = style.glyphBounds(restType);
        rect.offset(position.x, position.y);
        bounds = rect;

        float dotX;
        float dotY;
        if (restData.duration.dots > 0) {
            dotX = position.x + rect.width() * 1.4f;
            // Unlike notes, rest dots are always raised by an eighth of the spacing, because the
            // rest origin is always on a whole line.
            dotY = position.y - style.spacing / 8;

            dots = new PointF[restData.duration.dots];
            // Each dot sits 0.2 spacing right of the previous one, and bounds extend to each dot
            // plus barlineWidth, the radius draw uses.
            for (int i = 0; i < dots.length; i++) {
                float currentDotX = dotX + style.spacing * 0.2f * i;
                dots[i] = new PointF(currentDotX, dotY);
                bounds.union(currentDotX + style.barlineWidth, dotY);
            }
        }
    }

    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {
        style.glyphPaint.setColor(getColor(context));
        style.stemPaint.setColor(getColor(context));
        canvas.drawText(symbol, position.x, position.y, style.glyphPaint);
        if (dots != null) {
            for (PointF dot : dots)
                canvas.drawCircle(dot.x, dot.y, style.barlineWidth, style.stemPaint);
        }
    }

    /**
     * Returns the theory rest's duration, including its dots.
     */
    @Override
    public NoteDuration getValue() { return restData.duration; }
}
