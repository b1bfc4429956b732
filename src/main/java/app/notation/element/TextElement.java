/*
 * Places the fixed text "?" with its baseline on staff position 1.5, using bounds measured with
 * glyphPaint. draw prints the text at that baseline in the paint's current colour, which it does
 * not set.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.Serializable;

import notation.Column;
import notation.ScoreStyle;

// Draws a fixed placeholder text on the staff
public final class TextElement extends Element implements Serializable {
    public final String text;
    public final float baseline;

    public transient PointF position;

    public TextElement() {
        this.text = "?";
        this.baseline = 1.5f;
    }

    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        float centerY = column.lineY(style, baseline);
        position = new PointF(currentX, centerY);

        Rect textBounds = new Rect();
        // getTextBounds fills integer pixel bounds. Only their width and height are used,
        // extending right from currentX and upward from the baseline.
        style.glyphPaint.getTextBounds(text, 0, text.length(), textBounds);

        bounds = new RectF(
                position.x,
                position.y - textBounds.height(),
                position.x + textBounds.width(),
                position.y);
    }

    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {
        canvas.drawText(text, position.x, position.y, style.glyphPaint);
    }
}
