/*
 * Holds the sizes and paints used to lay out and draw a score. updateSizes derives every size from
 * spacing and scale and also sets stroke widths and text size on the paints, so initPaints must
 * have run and spacing must be set before it is called. Paints and glyphs are transient and stay
 * null after deserialization until initPaints runs again with a Context.
 */
package notation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.io.Serializable;

public final class ScoreStyle implements Serializable
{
    /**
     * Multiplier from spacing to glyphSize; setScale changes it and recomputes every size.
     */
    public float scale = 1.5F;
    public float spacing;
    public float glyphSize;
    public float barWidth;
    public float stemLength;
    public float thinWidth;
    public float thinStroke;
    public float noteWidth;
    public float noteRadius;
    public float flagSize;
    public float flagHeight;
    public float headGap;
    public float stemGap;
    public float stemOffset;
    public float barlineWidth;
    public float hitPadding;
    public float outlineWidth;
    public transient Paint glyphPaint;
    public transient Paint outlinePaint;
    public transient Paint linePaint;
    public transient Paint stemPaint;
    public transient Paint beamPaint;
    public transient Paint barlinePaint;
    public transient Paint ledgerPaint;
    public transient Paint hitPaint;
    public transient Paint selectPaint;
    public transient Glyphs glyphs;
    /**
     * When true, Measure.layout gives timed elements and text a fixed advance and skips the
     * overlap push.
     */
    public boolean compact;

    /**
     * Only paints are created here; spacing starts at 0, so all sizes stay 0 until spacing is
     * assigned and updateSizes runs.
     */
    public ScoreStyle(Context context)
    {
        this.initPaints(context);
    }

    public void initPaints(Context context)
    {
        this.glyphs = new Glyphs();
        this.glyphPaint = new Paint();
        this.glyphPaint.setAntiAlias(true);
        Paint p = this.glyphPaint;
        // The typeface is a static field loaded from the assets once and shared by every style.
        if (Glyphs.typeface == null)
        {
            Glyphs.typeface =
                    Typeface.createFromAsset(context.getAssets(), "fonts/Bravura" + ".otf");
        }
        p.setTypeface(Glyphs.typeface);
        this.outlinePaint = new Paint();
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setColor(Color.BLACK);
        this.outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.outlinePaint.setStrokeWidth(1);
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(Color.BLACK);
        this.stemPaint = new Paint();
        this.stemPaint.setAntiAlias(true);
        this.stemPaint.setColor(Color.BLACK);
        this.stemPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.stemPaint.setStrokeWidth(1);
        this.beamPaint = new Paint();
        this.beamPaint.setAntiAlias(true);
        this.beamPaint.setColor(Color.BLACK);
        this.beamPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.beamPaint.setStrokeWidth(1);
        this.barlinePaint = new Paint();
        this.barlinePaint.setAntiAlias(true);
        this.barlinePaint.setColor(Color.BLACK);
        this.barlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.ledgerPaint = new Paint();
        this.ledgerPaint.setAntiAlias(true);
        this.ledgerPaint.setColor(Color.BLACK);
        this.ledgerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.hitPaint = new Paint();
        this.hitPaint.setAntiAlias(true);
        this.selectPaint = new Paint();
        this.selectPaint.setStyle(Paint.Style.STROKE);
        this.selectPaint.setColor(Color.RED);
    }

    public void updateSizes()
    {
        // With spacing 20 and scale 1.5: glyphSize 30, stemLength and noteWidth 18, noteRadius 15,
        // flagSize 9, stemOffset 13, stemGap 24, headGap 4, flagHeight 16.
        this.glyphSize = this.spacing * this.scale;
        this.barWidth = this.spacing * 0.3F;
        this.stemLength = this.glyphSize * 0.6F;
        this.thinStroke = this.spacing * 0.1F;
        this.noteWidth = this.glyphSize * 0.6F;
        this.noteRadius = this.glyphSize * 0.5F;
        this.flagSize = this.glyphSize * 0.3F;
        this.stemOffset = this.spacing * 0.65F;
        this.stemGap = this.spacing * 1.2F;
        this.headGap = this.spacing * 0.2F;
        this.hitPadding = this.spacing * 0.1F;
        // Hairline widths are floored at 1 to stay visible: at spacing 20, 0.03 × 20 = 0.6 becomes
        // 1.
        this.outlineWidth = Math.max(1, this.spacing * 0.03F);
        this.thinWidth = Math.max(1, this.spacing * 0.03F);
        this.ledgerPaint.setStrokeWidth(Math.max(1, this.spacing * 0.03F));
        this.flagHeight = 4 * this.spacing / 5;
        this.linePaint.setStrokeWidth(this.spacing * 0.12F);
        this.barlineWidth = Math.max(1, this.spacing * 0.05F);
        this.barlinePaint.setStrokeWidth(this.thinWidth);
        this.beamPaint.setStrokeWidth(this.spacing / 8);
        this.glyphPaint.setTextSize(this.spacing);
        this.hitPaint.setStrokeWidth(this.hitPadding);
    }

    public void setScale(float scale)
    {
        this.scale = scale;
        this.updateSizes();
    }

    public RectF glyphBounds(Flag flag)
    {
        // Glyph points are scaled by spacing/4 and y is negated because screen y grows downward;
        // with spacing 20, an upper-right point (1, 2) gives right 5 and top −10, relative to the
        // glyph origin.
        float size = this.spacing / 4;
        PointF ur = (PointF) Glyphs.upperRight.get(flag);
        PointF ll = (PointF) Glyphs.lowerLeft.get(flag);
        float top = -(ur.y * size);
        float right = ur.x * size;
        float left = ll.x * size;
        float bottom = -(ll.y * size);
        return new RectF(left, top, right, bottom);
    }
}
