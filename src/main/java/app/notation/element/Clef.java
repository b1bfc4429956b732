/*
 * Turns a theory clef into a positioned glyph. The constructor derives a shape code and a glyph
 * flag from the spec. layout puts the glyph's origin on the staff position given by the spec's
 * line offset, and draw renders the text there in the element's colour.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.Serializable;

import notation.Column;
import notation.Flag;
import notation.Glyphs;
import notation.ScoreStyle;
import arrays.ArrayUtils;

public final class Clef extends Element implements Serializable {
    /**
     * The staff position the glyph origin sits on, copied from the spec's line offset and passed
     * to Column.lineY.
     */
    public final float clefOffset;
    // Clef shape: 1 = G, 2 = F, 3 = C
    public final int clefShape;
    public final Flag clef;
    public String text = "";
    public transient PointF textPosition = new PointF(0, 0);

    public final music.theory.Clef clefSpec;

    public Clef(music.theory.Clef clefSpec) {
        this.clefSpec = clefSpec;

        this.clefOffset = clefSpec.lineOffset;
        // Maps the index of the spec's shape to clefShape codes 1, 2 and 3 for G, F and C. Any
        // other index gives 0.
        switch (ArrayUtils.toIndex(clefSpec.shape)) {
            case 0: // G
                this.clefShape = 1;
                break;
            case 2: // C
                this.clefShape = 3;
                break;
            case 1: // F
                this.clefShape = 2;
                break;
            default:
                this.clefShape = 0;
                break;
        }

        int octaveIdx = clefSpec.octaveShift;
        Typeface typeface = Glyphs.typeface;
        // The glyph is chosen from the index of clefShape. In the G case, octave shifts from -2 to
        // 2 select the 15mb, 8vb, plain, 8va or 15ma glyph. An unmatched index leaves clef null.
        switch (ArrayUtils.toIndex(this.clefShape)) {
            case 0: // G
                if (octaveIdx == -2) clef = Flag.CLEF_G_mb15;
                else if (octaveIdx == -1) clef = Flag.CLEF_G_vb8;
                else if (octaveIdx == 0) clef = Flag.CLEF_G;
                else if (octaveIdx == 1) clef = Flag.CLEF_G_va8;
                else if (octaveIdx == 2) clef = Flag.CLEF_G_ma15;
                else clef = Flag.CLEF_F;
                break;
            case 2: // C
                clef = Flag.CLEF_C;
                break;
            case 1: // F
                clef = Flag.CLEF_F;
                break;
            default:
                clef = null;
                break;
        }
    }
    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        text = style.glyphs.symbol(clef);
        textPosition = new PointF(currentX, column.lineY(style, clefOffset));
        RectF clefRect = style.glyphBounds(clef);
        clefRect.offset(textPosition.x, textPosition.y);
        bounds = clefRect;
    }
    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {
        style.glyphPaint.setColor(getColor(context));
        canvas.drawText(text, textPosition.x, textPosition.y, style.glyphPaint);
    }

    @Override
    public String toString() {
        // Builds the shape letter followed by the offset; for example, clefShape 1 with offset 2
        // gives "G[2.0]". Code 0 yields only the bracketed offset.
        StringBuilder sb = new StringBuilder();
        switch (clefShape) {
            case 1:
                sb.append("G");
                break;
            case 3:
                sb.append("C");
                break;
            case 2:
                sb.append("F");
                break;
        }
        sb.append("[").append(clefOffset).append("]");
        return sb.toString();
    }
}
