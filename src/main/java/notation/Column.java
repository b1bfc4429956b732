/*
 * One row of elements laid out left to right inside a Measure, whose layout fills in its position,
 * width, bounds and beam groups.
 */
package notation;

import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

import app.notation.element.Element;

public final class Column implements Serializable
{
    public final ArrayList<Element> items = new ArrayList<>();
    public final boolean stemUp;
    public ArrayList<BeamGroup> groups;
    public transient PointF anchor;
    public transient RectF bounds;
    public float width;
    public float top;

    public Column(boolean stemUp)
    {
        this.stemUp = stemUp;
    }

    public float lineY(ScoreStyle style, float line)
    {
        return this.anchor.y - (line - 1) / 4 * style.spacing;
    }
}
