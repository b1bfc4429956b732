package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import music.theory.NoteDuration;
import notation.Column;
import notation.ScoreStyle;

// Timed element that draws nothing
public final class SpacerElement extends TimedElement {
    /**
     * The duration it stands for, returned by getValue.
     */
    public final NoteDuration value;

    public transient PointF position;

    public SpacerElement(NoteDuration value) {
        this.value = value;
    }

    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        float centerY = column.lineY(style, 3);
        position = new PointF(currentX, centerY);

        bounds = new RectF(position.x, position.y, position.x, position.y);
    }

    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {}

    @Override
    public NoteDuration getValue() { return value; }
}
