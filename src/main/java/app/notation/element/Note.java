/*
 * Lays out and draws one note head with its ledger lines, augmentation dots and accidental. layout
 * computes every position from the staff position and column and caches symbols, points and bounds
 * in fields. draw only reads those fields, so it must follow layout. A containing chord may set
 * accidentalOffset to push the accidental further left. highlight, with an optional label,
 * outlines the note when set.
 */
package app.notation.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import music.theory.NoteDuration;
import notation.Accidental;
import notation.Column;
import notation.Flag;
import notation.ScoreStyle;

public final class Note extends TimedElement {
    public final music.theory.Note noteData;

    public transient RectF highlight;
    public transient PointF[] dots;
    /**
     * The vertical place on the staff, in the units Column.lineY takes. Whole numbers count as
     * lines when dots are placed.
     */
    public final float staffPosition;

    public boolean showLabel;
    public Flag labelType;

    public String headSymbol;
    public transient PointF headPosition;
    public transient RectF headBounds;

    public String accidentalSymbol;
    public final Accidental accidental;
    /**
     * The distance left of the head origin where the accidental is drawn. A value of 0 means
     * unset, and layout replaces it with style.barWidth.
     */
    public float accidentalOffset;

    public String ledgerSymbol;
    public transient RectF ledgerRect;
    public transient ArrayList ledgerPoints;

    public Note(music.theory.Note data, float staffPosition, Accidental accidental) {
        this.noteData = data;
        this.staffPosition = staffPosition;
        this.accidental = accidental;
    }

    @Override
    public void layout(Column column, ScoreStyle style, float currentX) {
        ledgerPoints = new ArrayList<>();

        Flag symbolType = getHeadType();

        headSymbol = style.glyphs.symbol(symbolType);
        headPosition = new PointF(
                currentX,
                column.lineY(style, staffPosition)
        );

        if (accidentalOffset == 0) accidentalOffset = style.barWidth;

        float posY = staffPosition;
        // Positions above 5.5 or below 0.5 need ledger lines, so only then are the ledger glyph
        // and its bounds loaded.
        if (posY > 5.5 || posY < 0.5) {
            ledgerSymbol = style.glyphs.symbol(Flag.LEDGER_LINE);
            ledgerRect = style.glyphBounds(Flag.LEDGER_LINE);
        }

        symbolType = getHeadType();
        PointF position = headPosition;
        RectF rect = style.glyphBounds(symbolType);
        rect.offset(position.x, position.y);
        // headBounds is a copy because bounds aliases rect below and grows with the dots and the
        // accidental.
        headBounds = new RectF(rect);

        // Special case for notes on ledger lines outside a staff
        if (posY > 5.5) {
            // One ledger line is drawn per whole position above 5, so 6.5 gives 1 and 7 gives 2.
            // The lines start one style.spacing above the column anchor and step up by a quarter
            // spacing each.
            int lineCount = (int)Math.floor(posY - 5);
            float lineSpacing = style.spacing / 4;

            float startY = column.anchor.y - style.spacing;
            float centerX = (ledgerRect.left + ledgerRect.right) / 2;

            // Center ledger lines on the note head
            float alignedX = position.x + rect.width() / 2 - centerX;
            for (int i = 1; i <= lineCount; i++)
                ledgerPoints.add(new PointF(alignedX, startY - i * lineSpacing));
        }
        if (posY < 0.5) {
            // Below the staff, 0 or -0.5 gives one line and -1 gives two. The lines step down from
            // the anchor by a quarter spacing each.
            int lineCount = (int)Math.floor(-posY) + 1;
            float lineSpacing = style.spacing / 4;

            float startY = column.anchor.y;
            float centerX = (ledgerRect.left + ledgerRect.right) / 2;

            // Center ledger lines on the note head
            float alignedX = position.x + rect.width() / 2 - centerX;
            for (int i = 1; i <= lineCount; i++)
                ledgerPoints.add(new PointF(alignedX, startY + i * lineSpacing));
        }

        bounds = rect;

        float dotX;
        float dotY;
        if (noteData.duration.dots > 0) {
            // Dots start 1.4 head widths right of the head origin, and each further dot sits 0.2
            // spacing to the right. Bounds grow to each dot plus barlineWidth, which is the radius
            // draw uses.
            dotX = headPosition.x + rect.width() * 1.4f;
            if (Math.round(staffPosition) == staffPosition) {
                // If note is on a line, bring the dot closer to the center of the head
                dotY = headPosition.y - style.spacing / 8;
            } else {
                dotY = headPosition.y;
            }

            dots = new PointF[noteData.duration.dots];
            for (int i = 0; i < dots.length; i++) {
                float currentDotX = dotX + style.spacing * 0.2f * i;
                dots[i] = new PointF(currentDotX, dotY);
                bounds.union(currentDotX + style.barlineWidth, dotY);
            }
        }

        if (this.accidental != Accidental.NONE) {
            Flag accSymbol = null;
            // Ordinals 1 to 7 select the natural, flat, sharp, double flat, double sharp, triple
            // flat and triple sharp glyphs.
            switch (this.accidental.ordinal()) {
                case 4: accSymbol = Flag.ACCIDENTAL_DOUBLE_FLAT; break;
                case 2: accSymbol = Flag.ACCIDENTAL_FLAT; break;
                case 1: accSymbol = Flag.ACCIDENTAL_NATURAL; break;
                case 3: accSymbol = Flag.ACCIDENTAL_SHARP; break;
                case 5: accSymbol = Flag.ACCIDENTAL_DOUBLE_SHARP; break;
                case 6: accSymbol = Flag.ACCIDENTAL_TRIPPLE_FLAT; break;
                case 7: accSymbol = Flag.ACCIDENTAL_TRIPPLE_SHARP; break;
            }
            accidentalSymbol = style.glyphs.symbol(accSymbol);

            position = headPosition;
            if (this.accidental != Accidental.NONE) {
                // Double flats move an extra half barWidth to the left. draw repeats this x
                // calculation, so the two must change together.
                position = new PointF(position.x -
                        (accidentalOffset + (this.accidental == Accidental.DOUBLE_FLAT ? style.barWidth * 0.5f : 0)),
                        position.y);
            }
            rect = style.glyphBounds(accSymbol);
            rect.offset(position.x, position.y);

            bounds.union(rect);
        }
    }

    @Override
    public void draw(Context context, ScoreStyle style, Canvas canvas) {
        style.glyphPaint.setColor(getColor(context));
        style.outlinePaint.setColor(getColor(context));
        style.stemPaint.setColor(getColor(context));
        canvas.drawText(headSymbol, headPosition.x, headPosition.y, style.glyphPaint);
        // ledgerPoints is empty for notes inside the staff, so the unset ledgerSymbol is never
        // drawn there.
        for (PointF p : (ArrayList<PointF>)ledgerPoints)
            canvas.drawText(ledgerSymbol, p.x, p.y, style.glyphPaint);
        if (this.accidental != Accidental.NONE) {
            float x = headPosition.x - (this.accidental != Accidental.NONE ? accidentalOffset + (this.accidental == Accidental.DOUBLE_FLAT ? style.barWidth * 0.5f : 0) : 0);
            float y = headPosition.y;

            canvas.drawText(accidentalSymbol, x, y, style.glyphPaint);
        }
        // The label is drawn at the highlight's top-left only when highlight is set, labelType is
        // non-null and showLabel is true.
        if (highlight != null) {
            canvas.drawRect(highlight, style.outlinePaint);
            if (labelType != null) {
                String label = style.glyphs.symbol(labelType);
                if (showLabel)
                    canvas.drawText(label, highlight.left, highlight.top, style.glyphPaint);
            }
        }

        if (dots != null) {
            for (PointF dot : dots)
                canvas.drawCircle(dot.x, dot.y, style.barlineWidth, style.stemPaint);
        }
    }

    @Override
    public NoteDuration getValue() { return noteData.duration; }

    public Flag getHeadType() {
        Flag symbolType = null;

        // Duration types 4, 5 and 3 pick whole, half and breve heads, and every other type uses
        // the filled head.
        switch (noteData.duration.type) {
            case 4: // whole
                symbolType = Flag.NOTE_HEAD_WHOLE;
                break;
            case 5: // half
                symbolType = Flag.NOTE_HEAD_HALF;
                break;
            case 3: // breve
                symbolType = Flag.NOTE_HEAD_BREVE;
                break;
            default:
                symbolType = Flag.NOTE_HEAD;
                break;
        }

        return symbolType;
    }
}
