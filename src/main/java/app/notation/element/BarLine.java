/*
 * Draws a bar line as a thin filled rectangle across the staff. layout anchors its leading edge at
 * currentX, and draw fills exactly the bounds that layout stored, so layout must run first.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;

import notation.Column;
import notation.ScoreStyle;

public final class BarLine extends Element implements Serializable {
    public transient PointF position = new PointF(0, 0);

    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        // Position bar with the leading edge at the position
        float yMin = column.lineY(style, 1);
        float yMax = column.lineY(style, 5);
        position = new PointF(currentX, yMin);
        bounds = new RectF(position.x, yMax, position.x + style.thinWidth, position.y);
    }
    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {
        style.barlinePaint.setColor(getColor(context));
        canvas.drawRect(bounds, style.barlinePaint);
    }
    public String toString() { return "bar"; }
}
