package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.calrilia.allevik.R;

import androidx.core.content.ContextCompat;
import notation.Column;
import notation.ScoreStyle;

/**
 * Base for anything placed in a staff column. layout must run before draw, because draw only reads
 * the positions and bounds that layout stores.
 */
public abstract class Element {
    // Y position of the anchor is determined by is the position of the staff line that
    // this element is connected with.
    // The X position is passed into work out the spacing of this element to work out bounds
    public abstract void layout(Column column, ScoreStyle style, float currentX);
    public abstract void draw(Context context, ScoreStyle style, Canvas canvas);

    public float spacingBefore;
    public float spacingAfter;

    public Integer color = null;

    /**
     * Replaced on every layout call and not serialized, so it is only meaningful after layout.
     */
    public transient RectF bounds = new RectF(0, 0, 0, 0);

    /**
     * Falls back to the theme's notation colour when no colour was assigned.
     */
    public final int getColor(Context context) {
        if (color == null) return ContextCompat.getColor(context, R.color.notation_default_color);
        else return color;
    }
}
