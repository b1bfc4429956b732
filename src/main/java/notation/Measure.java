/*
 * Lays out one measure as a vertical stack of element rows (Columns), centred on a given y and
 * starting at a given x. layout first finds the shortest timed value across all rows to fix a
 * horizontal scale. For each row it then places the items left to right, joins runs of short notes
 * into BeamGroups, adds a stem rectangle and flag to the remaining notes, and measures the row's
 * bounds. Finally every row gets the widest row's width and their bounds are merged into the
 * measure's. Items are added with addItem before layout, which recomputes all derived fields each
 * time it runs.
 */
package notation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import app.notation.element.BarLine;
import app.notation.element.Clef;
import app.notation.element.Element;
import app.notation.element.KeySignature;
import app.notation.element.Note;
import app.notation.element.Stem;
import app.notation.element.TextElement;
import app.notation.element.TimedElement;
import app.ui.Ratio;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import arrays.ArrayUtils;
import music.theory.NoteDuration;
import text.StringUtils;

public final class Measure implements Serializable
{
    /**
     * Rows of the measure, stacked top to bottom in index order by layout.
     */
    public final ArrayList<Column> columns = new ArrayList<>();
    /**
     * Transient, so readObject recreates it empty instead of it being serialized.
     */
    public transient ArrayList<ClickableItem> clickables = new ArrayList<>();
    public final ScoreStyle style;
    /**
     * Union of all column bounds after layout; null before layout, after deserialization, or when
     * there are no columns.
     */
    public transient RectF bounds;
    /**
     * Horizontal distance per unit of note value, set by layout from the shortest timed element.
     */
    public float scale;
    public float x;

    /**
     * Every column gets the same stemUp flag; with numColumns 0 the measure is empty and layout
     * leaves bounds null.
     */
    public Measure(ScoreStyle style, int numColumns, boolean stemUp)
    {
        this.style = style;
        for (int i = 0; i < numColumns; i++)
        {
            this.columns.add(new Column(stemUp));
        }
    }

    /**
     * Field initializers do not run on deserialization, so clickables would be null without this;
     * bounds and column geometry stay null until layout runs again.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        this.clickables = new ArrayList<>();
    }

    public void addClickable(Element item, BarLine target, View.OnClickListener listener)
    {
        ClickableItem clickable = new ClickableItem(this, item, target, listener);
        this.clickables.add(clickable);
    }

    /**
     * column must be a valid index or ArrayList.get throws IndexOutOfBoundsException; items are
     * laid out in insertion order.
     */
    public void addItem(Element item, int column)
    {
        ((Column) this.columns.get(column)).items.add(item);
    }

    public void layout(float x, float centre)
    {
        this.x = x;

        // Values are compared as floats and a tie keeps the first one found; elements that are not
        // TimedElement are ignored.
        Ratio shortestNote = null;
        for (Object columnObj : this.columns)
        {
            Column col = (Column) columnObj;
            for (Object itemObj : col.items)
            {
                Element item = (Element) itemObj;
                if (item instanceof TimedElement)
                {
                    NoteDuration n = ((TimedElement) item).getValue();
                    if (shortestNote == null)
                    {
                        shortestNote = n.toFraction();
                    }
                    else
                    {
                        float shortestTime = (float) shortestNote.doubleValue();
                        float noteTime = (float) n.toFraction().doubleValue();
                        if (shortestTime > noteTime)
                        {
                            shortestNote = n.toFraction();
                        }
                    }
                }
            }
        }

        // The shortest value advances exactly glyphSize: if it is 0.125, scale is 8 × glyphSize
        // and a value of 0.25 advances 2 × glyphSize. With no timed elements scale falls back to
        // glyphSize.
        this.scale = shortestNote == null ? this.style.glyphSize : this.style.glyphSize / (float) shortestNote.doubleValue();
        float height = (float) this.columns.size() * this.style.spacing +
                (float) (this.columns.size() - 1) * this.style.stemGap;
        // Band i spans top + i × (spacing + stemGap) ± spacing/2. With two columns, spacing 10 and
        // stemGap 12, height is 32 and the bands run from centre−16 to centre−6 and from centre+6
        // to centre+16, so the stack is centred.
        float top = centre - height / 2.0F + this.style.spacing / 2.0F;

        for (int colIndex = 0; colIndex < this.columns.size(); colIndex++)
        {
            Column column = (Column) this.columns.get(colIndex);
            column.top = top + (float) colIndex * (this.style.spacing + this.style.stemGap);
            ArrayList items = column.items;
            column.anchor = new PointF(x, column.top + this.style.spacing / 2.0F);
            // curr is the running x where the next item may start; headGap keeps the first item
            // off the left edge x.
            float curr = x + this.style.headGap;
            // The vertical extent starts as the band and is widened later by any item bounds that
            // stick out of it.
            float columnBottom = column.top + this.style.spacing / 2.0F;
            float columnTop = column.top - this.style.spacing / 2.0F;
            float halfFlag = this.style.flagSize / 2.0F;

            for (int i = 0; i < items.size(); i++)
            {
                Element item = (Element) items.get(i);
                Element prev = i > 0 ? (Element) items.get(i - 1) : null;

                float itemX = this.style.spacing * item.spacingBefore + curr;
                item.layout(column, this.style, itemX);
                // push the item right when it would overlap the previous one
                if (!this.style.compact && prev != null && item.bounds.left < prev.bounds.right + halfFlag)
                {
                    // Shifting by the shortfall aims at a halfFlag gap after prev: prev.right 50,
                    // halfFlag 3 and left 48 move itemX by 5; the item is laid out again so its
                    // bounds follow. Compact mode skips this and allows overlap.
                    itemX += prev.bounds.right + halfFlag - item.bounds.left;
                    item.layout(column, this.style, itemX);
                }

                // The advance is measured from itemX, the item's start, not its right edge; the
                // branches below add a type-specific amount, tried in order so a class matching
                // several takes only the first, and other elements advance only by spacingAfter.
                curr = this.style.spacing * item.spacingAfter + itemX;
                if (item instanceof TimedElement)
                {
                    TimedElement timedItem = (TimedElement) item;
                    if (this.style.compact)
                    {
                        // Compact mode gives every timed element the same fixed advance whatever
                        // its value.
                        curr += this.style.glyphSize;
                    }
                    else
                    {
                        NoteDuration duration = timedItem.getValue();
                        // Proportional spacing: with the numbers above, a value of 0.5 advances 4
                        // × glyphSize.
                        curr += this.scale * (float) duration.toFraction().doubleValue();
                    }
                }
                else if (item instanceof KeySignature)
                {
                    KeySignature key = (KeySignature) item;
                    // A key signature with no symbols adds no width of its own.
                    if (key.count > 0)
                    {
                        curr += item.bounds.width() + this.style.noteWidth;
                    }
                }
                else if (item instanceof Clef)
                {
                    // The clef's own width is not added; a fixed stemOffset plus gap is used, with
                    // the narrower thinStroke gap when a KeySignature or Stem follows directly.
                    float gap = this.style.stemLength;
                    int next = i + 1;
                    if (next < items.size() && (items.get(next) instanceof KeySignature || items.get(next) instanceof Stem))
                    {
                        gap = this.style.thinStroke;
                    }

                    curr += this.style.stemOffset + gap;
                }
                else if (item instanceof Stem)
                {
                    // A stem is followed by noteRadius, or by the smaller flagSize when a
                    // KeySignature comes next.
                    float gap = this.style.noteRadius;
                    int next = i + 1;
                    if (next < items.size() && items.get(next) instanceof KeySignature)
                    {
                        gap = this.style.flagSize;
                    }

                    curr += item.bounds.width() + gap;
                }
                else if (item instanceof BarLine)
                {
                    curr += item.bounds.width();
                    // No trailing gap after a bar line that ends the row.
                    if (i < items.size() - 1)
                    {
                        curr += this.style.flagSize;
                    }
                }
                else if (item instanceof TextElement)
                {
                    float gap = this.style.compact ? this.style.glyphSize : this.style.flagSize;
                    curr += item.bounds.width() + gap;
                }
            }

            // collect runs of short notes into beam groups
            column.groups = new ArrayList();
            // Notes of rank 6 or more are collected; any Note of lower rank or any non-Note closes
            // the run, and only runs of two or more become a BeamGroup. E.g. ranks 7, 7, 4, 7 then
            // a bar line give one group of the first two notes, while the last note stays
            // ungrouped. clear() does not empty a new group because BeamGroup copies the list.
            ArrayList group = new ArrayList();

            for (int i = 0; i < items.size(); i++)
            {
                Element item = (Element) items.get(i);
                if (item instanceof Note)
                {
                    Note note = (Note) item;
                    if (ArrayUtils.rank(note.noteData.duration.type) >= 6)
                    {
                        group.add(note);
                    }
                    else if (group.size() > 1)
                    {
                        column.groups.add(new BeamGroup(group));
                        group.clear();
                    }
                    else
                    {
                        group.clear();
                    }
                }
                else if (group.size() > 1)
                {
                    column.groups.add(new BeamGroup(group));
                    group.clear();
                }
                else
                {
                    group.clear();
                }
            }

            // Flushes a run that reaches the end of the row with no closing element.
            if (group.size() > 1)
            {
                column.groups.add(new BeamGroup(group));
                group.clear();
            }

            for (int i = 0; i < items.size(); i++)
            {
                Element item = (Element) items.get(i);
                if (!(item instanceof Note))
                {
                    continue;
                }

                Note note = (Note) item;
                int type = note.noteData.duration.type;
                // draw starts true only for rank 6 and above; the identity scan over every group
                // member then clears it for beamed notes, so flags go only to short notes outside
                // any group.
                boolean draw = ArrayUtils.rank(type) >= 6;
                // beamed notes get no flag
                for (Object groupObj : column.groups)
                {
                    for (Object member : ((BeamGroup) groupObj).notes)
                    {
                        if ((Note) member == note)
                        {
                            draw = false;
                        }
                    }
                }

                float flagHeight = this.style.flagHeight;
                PointF head = note.headPosition;
                float quarter = this.style.spacing / 4.0F;
                // The stem point is offset from the head by fixed fractions of spacing/4: with
                // spacing 20 it is 5.9 right and 0.84 up.
                PointF pos = new PointF(1.18F * quarter, quarter * -0.168F);
                pos.offset(head.x, head.y);
                // Reset on every layout so a note that no longer qualifies keeps no stale flag or
                // stem rectangle.
                note.labelType = null;
                note.highlight = null;
                // Only rank 4 and above get a stem rectangle; lower ranks keep highlight null and
                // bounds unchanged.
                if (ArrayUtils.rank(type) >= 4)
                {
                    float stemX = pos.x;
                    float stemLeft = stemX - this.style.outlineWidth;
                    float stemY = pos.y;
                    // The rectangle is outlineWidth wide and flagHeight tall, ending at the stem
                    // point; with spacing 20 (flagHeight 16, outlineWidth 1) it spans head.x+4.9
                    // to head.x+5.9 and head.y−16.84 to head.y−0.84. It is the highlight and is
                    // unioned into the note's bounds.
                    RectF stemRect = note.highlight = new RectF(stemLeft, stemY - flagHeight, stemX, stemY);
                    if (draw)
                    {
                        // Only type values 7, 8 and 9 get a flag; any other type leaves labelType
                        // null even when draw is true.
                        if (type == 7)
                        {
                            note.labelType = Flag.FLAG_UP1;
                        }
                        else if (type == 8)
                        {
                            note.labelType = Flag.FLAG_UP2;
                        }
                        else if (type == 9)
                        {
                            note.labelType = Flag.FLAG_UP3;
                        }
                    }
                    note.bounds.union(stemRect);
                }
            }

            // Runs after the stem pass, so the stem rectangles just unioned into note bounds widen
            // the vertical extent too.
            for (Object itemObj : items)
            {
                RectF itemBounds = ((Element) itemObj).bounds;
                if (itemBounds.top < columnTop)
                {
                    columnTop = itemBounds.top;
                }
                if (itemBounds.bottom > columnBottom)
                {
                    columnBottom = itemBounds.bottom;
                }
            }

            column.width = 0.0F;
            if (items.size() > 0)
            {
                // Width runs from x to the right edge of the element fromEnd(1, items) returns,
                // plus 0.6 × spacing unless it is a BarLine, plus its spacingAfter; an empty row
                // gets one spacing.
                Element last = (Element) StringUtils.fromEnd(1, items);
                column.width = last.bounds.right - x;
                if (!(last instanceof BarLine))
                {
                    column.width += this.style.spacing * 0.6F;
                }

                column.width += this.style.spacing * last.spacingAfter;
            }
            else
            {
                column.width = this.style.spacing;
            }

            column.bounds = new RectF(x, columnTop, column.width + x, columnBottom);
        }

        // give all columns the width of the widest one
        if (this.columns.size() > 1)
        {
            // Float.MIN_VALUE is the smallest positive float, so the first column with any
            // positive width replaces it.
            float maxWidth = Float.MIN_VALUE;

            for (Object columnObj : this.columns)
            {
                Column column = (Column) columnObj;
                if (maxWidth < column.bounds.width())
                {
                    maxWidth = column.bounds.width();
                }
            }

            // Each column keeps its left, top and bottom and is stretched to maxWidth so all right
            // edges line up.
            for (Object columnObj : this.columns)
            {
                Column column = (Column) columnObj;
                RectF old = column.bounds;
                column.bounds = new RectF(old.left, old.top, old.left + maxWidth, old.bottom);
                column.width = maxWidth;
            }
        }

        // Reset first so the union is rebuilt from scratch; it stays null when there are no
        // columns.
        this.bounds = null;
        for (Object columnObj : this.columns)
        {
            Column column = (Column) columnObj;
            if (this.bounds == null)
            {
                this.bounds = new RectF(column.bounds);
                continue;
            }
            this.bounds.union(column.bounds);
        }
    }
}
