package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

import music.theory.IntPair;
import notation.Column;
import notation.Flag;
import notation.ScoreStyle;

/**
 * Time signature: the beat count over the beat type, as stacked digit glyphs centred on the
 * fourth and second staff lines.
 */
public final class Stem extends Element implements Serializable {
    public transient PointF position = new PointF(0, 0);
    public IntPair timeSignature;
    public String upper;
    public String lower;
    public transient PointF upperPosition;
    public transient PointF lowerPosition;

    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        upper = digits(style, timeSignature.first);
        lower = digits(style, timeSignature.second);
        float upperWidth = style.glyphPaint.measureText(upper);
        float lowerWidth = style.glyphPaint.measureText(lower);
        float width = Math.max(upperWidth, lowerWidth);
        // Each line is centred in the wider one's width: upper "12" at 20 wide and lower "8" at 10
        // give the lower an offset of 5.
        upperPosition = new PointF(currentX + (width - upperWidth) / 2, column.lineY(style, 4));
        lowerPosition = new PointF(currentX + (width - lowerWidth) / 2, column.lineY(style, 2));
        position = new PointF(currentX, upperPosition.y);
        bounds = new RectF(currentX, column.lineY(style, 5), currentX + width, column.lineY(style, 1));
    }

    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {
        // glyphPaint is shared through the style, so its colour is set again on every draw.
        style.glyphPaint.setColor(getColor(context));
        canvas.drawText(upper, upperPosition.x, upperPosition.y, style.glyphPaint);
        canvas.drawText(lower, lowerPosition.x, lowerPosition.y, style.glyphPaint);
    }

    private static String digits(ScoreStyle style, int number) {
        StringBuilder sb = new StringBuilder();
        // Each decimal digit picks the Flag at TIME_SIG_0's ordinal plus that digit, so 12 becomes
        // TIME_SIG_1 then TIME_SIG_2.
        for (char c : String.valueOf(number).toCharArray())
            sb.append(style.glyphs.symbol(Flag.values()[Flag.TIME_SIG_0.ordinal() + (c - '0')]));
        return sb.toString();
    }

    public String toString() { return "time " + timeSignature.first + "/" + timeSignature.second; }
}
