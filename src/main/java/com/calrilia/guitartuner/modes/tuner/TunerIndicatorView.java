/*
 * Draws a tuner band: a horizontally scrolling scale of note letters with tick marks, slid so the
 * current pitch sits under two fixed triangle markers at the center, with cents and frequency
 * lines below it. onMeasure derives every size from the measured size: the band's top and bottom,
 * the small-glyph measure and the marker paths. onDraw relies on all of these, so onMeasure must
 * have run first. setReading stores the pitch position and preformatted labels that onDraw reads.
 * A non-null text replaces the whole scale, and until a reading arrives a no-sound message is
 * shown instead. The paints and bounds rects are static, so all instances share them and each
 * constructor resets their settings.
 */
package com.calrilia.guitartuner.modes.tuner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calrilia.allevik.R;

import java.util.Locale;

import music.theory.Note;
import music.theory.NoteNames;

public class TunerIndicatorView extends View {

    public static final Paint backgroundPaint = new Paint();
    public static final Paint linePaint = new Paint();
    public static final Paint tickPaint = new Paint();
    public static final Paint textPaint = new Paint();
    public static final Paint subLabelPaint = new Paint();
    public static final Paint needlePaint = new Paint();
    public static final Paint markerPaint = new Paint();
    public static final Paint infoPaint = new Paint();
    public static final Paint labelPaint = new Paint();
    public static final Paint hintPaint = new Paint();

    public final String centsSuffix;
    public final String noSoundText;

    /**
     * Fractional note position that the scale centers on; the note whose index equals this value
     * is drawn exactly at the horizontal center.
     */
    public float centsOffset = 0;
    /**
     * Pixel distance between neighboring note ticks, set to a third of the width so about three
     * steps span the view.
     */
    public int centsSpacing;
    public int topY;
    public int bottomY;
    public int majorTickLength;
    public int minorTickLength;
    public int markerSize;
    public Path topMarker;
    public Path bottomMarker;
    public int indicatorHeight;
    public int noteIndex = 0;
    public boolean hasReading = false;
    public String freqText;
    public String centsLabel;
    /**
     * When non-null, onDraw shows only this string in the band and skips the scale, markers and
     * labels.
     */
    public String text;

    public final int textColor;
    public final int backgroundColor;

    public static final Rect textBounds = new Rect();
    public static final Rect glyphBounds = new Rect();

    public TunerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int bg = ContextCompat.getColor(getContext(), R.color.indicator_background_color);
        textColor = ContextCompat.getColor(getContext(), R.color.indicator_text_color);

        // Reads the theme's colorBackground, falling back to white, which fills the whole canvas
        // behind the band.
        TypedArray ta = getContext().obtainStyledAttributes(null, new int[]{android.R.attr.colorBackground});
        backgroundColor = ta.getColor(0, Color.WHITE);
        ta.recycle();

        backgroundPaint.setColor(bg);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        linePaint.setColor(textColor);
        tickPaint.setColor(textColor);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setAntiAlias(true);
        hintPaint.setColor(textColor);

        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);

        subLabelPaint.setTextAlign(Paint.Align.CENTER);
        subLabelPaint.setAntiAlias(true);

        infoPaint.setColor(textColor);
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setAntiAlias(true);
        infoPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.tuner_freq_cents_text_size));

        needlePaint.setColor(Color.parseColor("#F44336"));
        needlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        needlePaint.setAntiAlias(true);

        markerPaint.setColor(Color.parseColor("#F44336"));

        centsSuffix = getResources().getString(R.string.tuner_indicator_cents);
        noSoundText = getResources().getString(R.string.tuner_indicator_no_sound);
    }

    /**
     * Only stores values and does not invalidate, so they appear on the next draw.
     */
    public final void setReading(float centsOffset, float frequency, int noteIndex, int diffCents) {
        this.centsOffset = centsOffset;
        this.noteIndex = noteIndex;
        this.hasReading = true;
        // Uses the default locale, so the decimal separator follows the device, for example a
        // comma in some locales.
        this.freqText = String.format(Locale.getDefault(), "%.1fHz", frequency);
        // The sign is built apart from the magnitude so that zero gets none: 7 becomes "+7", -3
        // becomes "-3" and 0 becomes "0", each followed by the cents suffix.
        String sign = diffCents > 0 ? "+" : (diffCents < 0 ? "-" : "");
        this.centsLabel = sign + Math.abs(diffCents) + centsSuffix;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        NoteNames scheme = NoteNames.CDEFGAB;

        canvas.drawColor(backgroundColor);

        int width = getWidth();
        int height = getHeight();
        int cx = width / 2;

        // draw background rectangle
        canvas.drawRect(0, topY, width, bottomY, backgroundPaint);
        canvas.drawLine(0, topY, width, topY, linePaint);
        canvas.drawLine(0, bottomY, width, bottomY, linePaint);

        if (text != null) {
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            float y = topY + indicatorHeight / 2 + textBounds.height() / 3;
            canvas.drawText(text, cx, y, textPaint);
            return;
        }
        if (!hasReading) {
            String msg = noSoundText;
            hintPaint.getTextBounds(msg, 0, msg.length(), textBounds);
            float y = topY + indicatorHeight / 2 + textBounds.height() / 3;
            canvas.drawText(msg, cx, y, hintPaint);
            return;
        }

        // The shift is chosen so that note i lands at cx + (i - centsOffset) * centsSpacing. For
        // example, width 1080 gives spacing 360 and cx 540; with centsOffset 69.25, delta is
        // 24390, so note 69 lands at 450 and note 70 at 810, leaving the pitch a quarter step
        // right of 69 under the markers.
        float noteAlpha = centsOffset * centsSpacing;
        float delta = noteAlpha - cx;
        // Ten steps, from five below noteIndex to four above it; indices below zero still get
        // ticks but no letter.
        for (int i = noteIndex - 5; i < noteIndex + 5; i++) {
            int x = (int)(i * centsSpacing - delta);
            if (i >= 0) {

                Note note = Note.fromMidi(i, 6);
                // Index 0 is drawn large, index 1 goes above-right only when non-empty, and index
                // 2 goes below-right in every case.
                String[] spelling = note.spell(scheme);
                String letter = spelling[0];
                String uAccidental = spelling[1];
                String fAccidental = spelling[2];

                textPaint.setColor(textColor);
                subLabelPaint.setColor(textColor);

                // 1) Centered natural letter
                textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
                // The baseline sits half the letter's measured height below the band's middle, so
                // the glyph is roughly centered vertically.
                float yLetter = topY + indicatorHeight / 2 + textBounds.height() / 2;

                canvas.drawText(letter, x, yLetter, textPaint);

                // 2) Small text to the right, aligned with the top of the main letter
                int nextX = x + textBounds.width()/2 + glyphBounds.width()/2;
                if (uAccidental.length() > 0)
                    canvas.drawText(uAccidental, nextX, yLetter - textBounds.height() + glyphBounds.height()*3/4, subLabelPaint);

                // 3) Small text below it, aligned with the bottom of the main letter
                canvas.drawText(fAccidental, nextX, yLetter + glyphBounds.height()/4, subLabelPaint);
            }
            canvas.drawLine(x, topY, x, topY + majorTickLength, tickPaint);
            canvas.drawLine(x, bottomY, x, bottomY - majorTickLength, tickPaint);

            for (int d = 1; d < 10; d++) {
                // Nine minor ticks per step; their spacing comes from integer division, for
                // example 36 px for a 360 px step.
                float ox = x + d * centsSpacing / 10;
                canvas.drawLine(ox, topY, ox, topY + minorTickLength, tickPaint);
                canvas.drawLine(ox, bottomY, ox, bottomY - minorTickLength, tickPaint);
            }
        }

        // Markers are filled in the text color; this per-draw call replaces the color the
        // constructor gave the shared paint.
        needlePaint.setColor(textColor);
        canvas.drawPath(topMarker, needlePaint);
        canvas.drawPath(bottomMarker, needlePaint);

        // setReading sets both labels together. The cents line sits 1.2 text sizes above the
        // frequency line, whose baseline is the view's bottom edge.
        if (centsLabel != null && freqText != null) {
            canvas.drawText(centsLabel, cx, height - infoPaint.getTextSize() * 1.2f, infoPaint);
            canvas.drawText(freqText, cx, height, infoPaint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int h = getMeasuredHeight();
        int w = getMeasuredWidth();
        int cx = w / 2;

        // Leaves 2.5 info text sizes below the band for the two info lines. For example, height
        // 600 with 40 px info text gives 500, so strokes are about 8.3, topY 8, bottomY 508, major
        // ticks 100, minor ticks 55, markers 125 and letters 250.
        indicatorHeight = (int)(h - infoPaint.getTextSize() * 2.5f);

        linePaint.setStrokeWidth(indicatorHeight / 60.0f);
        tickPaint.setStrokeWidth(indicatorHeight / 60.0f);
        centsSpacing = (int)(w / 3.0f);
        // Starts the band one stroke width down so the top line, which is centered on its y, is
        // not cut off at the view's edge.
        topY = (int)linePaint.getStrokeWidth();
        bottomY = topY + indicatorHeight;
        majorTickLength = indicatorHeight / 5;
        minorTickLength = indicatorHeight / 9;
        markerSize = indicatorHeight / 4;
        markerPaint.setStrokeWidth(indicatorHeight / 60.0f);

        textPaint.setTextSize(indicatorHeight / 2.0f);
        hintPaint.setTextSize(indicatorHeight / 2.0f);
        subLabelPaint.setTextSize(textPaint.getTextSize() / 2.5f);
        // These "W" bounds act as the small-text glyph size when placing the upper and lower
        // labels beside each letter.
        subLabelPaint.getTextBounds("W", 0, 1, glyphBounds);
        labelPaint.setTextSize(indicatorHeight / 6.0f);

        int mh = markerSize / 2;

        // Triangle pointing down: its base runs 2*mh wide along the top line and its tip sits
        // markerSize-1 below, at the center.
        topMarker = new Path();
        topMarker.moveTo(cx - mh, topY);
        topMarker.lineTo(cx + mh, topY);
        topMarker.lineTo(cx, topY + markerSize - 1);
        topMarker.lineTo(cx - mh, topY);
        topMarker.close();

        // Mirror of the top marker, pointing up from the bottom line.
        bottomMarker = new Path();
        bottomMarker.moveTo(cx - mh, bottomY);
        bottomMarker.lineTo(cx + mh, bottomY);
        bottomMarker.lineTo(cx, bottomY - markerSize + 1);
        bottomMarker.lineTo(cx - mh, bottomY);
        bottomMarker.close();
    }
}
