/*
 * Immutable record of a measure, an element, a bar line target and a click listener;
 * Measure.addClickable builds these and keeps them in its transient clickables list.
 */
package notation;

import android.view.View;

import app.notation.element.BarLine;
import app.notation.element.Element;

public final class ClickableItem
{

    public final Element item;
    public final BarLine target;
    public final View.OnClickListener clickListener;
    public final Measure owner;

    public ClickableItem(Measure owner, Element item, BarLine target, android.view.View.OnClickListener clickListener)
    {
        this.owner = owner;
        this.item = item;
        this.target = target;
        this.clickListener = clickListener;
    }
}
