/*
 * Plots a series of timed frequency samples as a pitch-over-time line on a semitone grid with note
 * labels on the left. The caller fills times, values, xCoords and yCoords, and minFreq and
 * maxFreq. updateLayout turns the samples into pixel coordinates centred on the median pitch, and
 * onDraw renders them. onMeasure reruns the layout whenever the view size changes.
 */
package com.calrilia.allevik.exerciseactivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;

import app.training2.ExerciseUtilsKt;

import display.DisplayUtils;

public class SingFreqChartView extends View {

  public final Paint paint;
  public final Paint infoBorderPaint;
  public final Paint infoGridPaint;
  public final Paint infoLinePaint;
  public final Paint infoFillPaint;
  public final int noteHeight;
  public final float textAscent;

  public int viewWidth;
  public int viewHeight;
  public long[] times;
  public float[] values;
  public int[] xCoords;
  public int[] yCoords;
  public float minFreq;
  public float maxFreq;
  public float minY;
  public float maxY;
  public float centerY;
  public float centerPitch;

  public final int labelWidth;
  public final int labelPadding;

  public SingFreqChartView(Context context, AttributeSet attrs) {
    super(context, attrs);
    boolean isDarkTheme = DisplayUtils.isDarkTheme(context);
    // Vertical pixels per semitone, so each grid row is one note.
    noteHeight = DisplayUtils.dpToPx(40, getContext());
    // Paint for note labels
    paint = new Paint();
    paint.setTextSize(DisplayUtils.dpToPx(20, getContext()));
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setColor(DisplayUtils.isDarkTheme(context) ? Color.WHITE : Color.BLACK);

    // Paint for border
    infoBorderPaint = new Paint();
    infoBorderPaint.setColor(Color.parseColor("#555555"));
    infoBorderPaint.setStyle(Paint.Style.STROKE);
    infoBorderPaint.setStrokeWidth(DisplayUtils.dpToPx(3, getContext()));

    // Paint for grid line
    infoGridPaint = new Paint();
    infoGridPaint.setColor(Color.parseColor(isDarkTheme ? "#AAAAAA" : "#333333"));

    // Paint for value line
    infoLinePaint = new Paint();
    infoLinePaint.setColor(Color.parseColor("#2196F3"));
    infoLinePaint.setStrokeWidth(DisplayUtils.dpToPx(3, getContext()));

    infoFillPaint = new Paint();
    infoFillPaint.setStyle(Paint.Style.FILL);
    infoFillPaint.setColor(Color.parseColor("#22b422"));

    // Label width and padding scale with the font ascent, so they follow the text size.
    textAscent = Math.abs(paint.getFontMetrics().ascent);
    labelWidth = Math.round(textAscent * 3.0f);
    labelPadding = Math.round(textAscent * 0.4f);
  }

  public final int pitchToY(float pitch) {
    // Higher pitches map upward: with centerY 300, centerPitch 60 and noteHeight 120, pitch 62
    // gives 300 - 2*120 = 60.
    return Math.round(centerY - (pitch - centerPitch) * noteHeight);
  }

  /**
   * Requires values, xCoords and yCoords to hold at least times.length entries, sorted by
   * ascending time.
   */
  public final void updateLayout() {
    if (isInEditMode() || times == null) {
      return;
    }
    // Spread values horizontally
    long totalMs = times[times.length - 1] - times[0];
    int width = viewWidth - labelWidth;
    // For example, a 1000 px view with a 60 px label column and samples spanning 4700 ms gives 940
    // / 4700 = 0.2 px per ms, so a sample at 2350 ms lands at x 530.
    float horzFactor = (width / (float) totalMs); // Pixels per ms
    for (int i = 0; i < values.length; i++) {
      xCoords[i] = labelWidth + Math.round(horzFactor * (times[i] - times[0]));
    }

    // Use median note as center of view
    float[] copy = Arrays.copyOf(values, values.length);
    Arrays.sort(copy);
    // For an even count this picks the upper middle value, so four samples use copy[2].
    float midFreq = copy[values.length / 2];
    centerPitch = ExerciseUtilsKt.frequencyToNote(midFreq);
    centerY = viewHeight / 2;

    // Calculate relative notes fitted in a grid according to view dimensions
    for (int i = 0; i < values.length; i++) {
      float curPitch = ExerciseUtilsKt.frequencyToNote(values[i]);
      yCoords[i] = pitchToY(curPitch);
    }
    // Since higher pitches get smaller y, maxY ends up above minY, which is the order the target
    // band rectangle expects.
    minY = pitchToY(ExerciseUtilsKt.frequencyToNote(minFreq));
    maxY = pitchToY(ExerciseUtilsKt.frequencyToNote(maxFreq));
  }

  @Override
  public final void onDraw(Canvas canvas) {
    // The band between minFreq and maxFreq is filled before the data check, so it shows even
    // before samples arrive.
    RectF rect = new RectF(labelWidth, maxY, viewWidth, minY);
    canvas.drawRect(rect, infoFillPaint);

    canvas.drawRect(0, 0, viewWidth, viewHeight, infoBorderPaint);
    if (yCoords == null) {
      return;
    }

    // Draw values
    for (int i = 1; i < values.length; i++) {
      canvas.drawLine(xCoords[i - 1], yCoords[i - 1], xCoords[i], yCoords[i], infoLinePaint);
    }

    // Draw grid
    int visibleNotes = (int) Math.ceil(viewHeight / noteHeight) + 2;
    int gridOrigin = Math.round(centerPitch);
    for (int midi = -visibleNotes / 2; midi <= visibleNotes / 2; midi += 1) {
      int i = gridOrigin + midi;
      int y = pitchToY(i);
      canvas.drawLine(labelWidth, y, viewWidth, y, infoGridPaint);
      // Multiples of 12 are C, so semitone 61 becomes "Cis" in octave 61/12 - 1 = 4 and is shown
      // as "C#4".
      int octave = i / 12 - 1;
      String note;
      switch (i % 12) {
        case 0: note = "C"; break;
        case 1: note = "Cis"; break;
        case 2: note = "D"; break;
        case 3: note = "Dis"; break;
        case 4: note = "E"; break;
        case 5: note = "F"; break;
        case 6: note = "Fis"; break;
        case 7: note = "G"; break;
        case 8: note = "Gis"; break;
        case 9: note = "A"; break;
        case 10: note = "Ais"; break;
        case 11: note = "B"; break;
        // A negative semitone gives a negative remainder here, so its label has no note name.
        default: note = "";
      }
      String label = (note + octave).replace("is", "#");
      canvas.drawText(label,
          labelPadding, y + textAscent / 2.0f, paint);
    }
  }

  @Override
  public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int newHeight = getMeasuredHeight();
    int newWidth = getMeasuredWidth();
    // The layout is recomputed only when the measured size changes, and only for positive sizes
    // below the upper bound.
    if (newHeight != viewHeight || newWidth != viewWidth) {
      viewHeight = newHeight;
      viewWidth = newWidth;
      if (viewHeight > 0 && viewWidth > 0 && viewHeight < 16000000 && viewWidth < 16000000) {
        updateLayout();
      }
    }
  }
}
