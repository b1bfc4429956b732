/*
 * Draws a horizontally scrolling piano keyboard covering whole octaves between an exercise's
 * lowest and highest notes, plays notes on touch, and grades touched notes against an exercise
 * controller's expected answers. One octave's geometry comes from PianoKeyLayout, and every key
 * position is that octave's offset plus octave * keyWidth. onSizeChanged must run before drawing
 * or touch handling, because it sets keyWidth, totalWidth, keySize and the layout. Touches fill
 * pressedNotes and pointerSounds, which onDraw shows as gray keys; grading can append to the
 * controller's answer lists and add entries to noteMarks, drawn as shapes and labels over the
 * keys. A companion SmallScrollPianoView is told the scroll position and visible width ratio.
 */
package com.calrilia.allevik.exerciseactivity.pianoview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import keyboard.PianoAnswerHelper;

import arrays.ArrayUtils;

import display.DisplayUtils;

import app.exercise2.Exercise;
import app.exercise2.ExerciseType;

import app.exercise3.IntervalExercise;
import app.exercise3.MelodyExercise3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import music.theory.Note;
import music.theory.PitchClass;

import piano.FlagPair;
import piano.KeyHighlight;
import piano.PianoKeyLayout;

import prefs.PreferencesUtils;

import app.sound.SoundManager;
import app.sound.SoundSlot;

import tasks.SoundReleaseTask;

import app.allevik.theory.Interval;

import app.training.TrainingIdentFragment;

import app.training2.ExerciseUtilsKt;

public class PianoView extends View {
    
    /**
     * Shared by all instances as scratch space for getTextBounds in onSizeChanged; it is read
     * right after being filled.
     */
    public static final Rect TEXT_BOUNDS = new Rect();

    public TrainingIdentFragment exerciseSettings;
    public PianoAnswerHelper exerciseController;
    /**
     * MIDI number computed in initialize from the lowest octave; touch handling adds the pressed
     * key's offset on the piano to it to get the note that sounds and is graded.
     */
    public int baseNote;
    /**
     * Number of octaves shown, not keys; totalWidth is keyWidth times this.
     */
    public int keyCount;

    // widths
    public int keyWidth;
    /**
     * Also kept as the previous width so onSizeChanged can rescale the scroll position when the
     * width changes.
     */
    public int totalWidth;
    /**
     * Rounded white key unit from keyLayout; scales the note marks and the label text size.
     */
    public int keySize;
    public int textHeight;

    /**
     * Largest scrollX that keeps the right end of the piano at the right edge of the view;
     * setNewScrollPosRatio and onSizeChanged clamp to it.
     */
    public int maxScrollX;

    public SmallScrollPianoView smallScrollPiano;
    public final Paint keyPaint = new Paint();
    public final Paint strokePaint = new Paint();
    public final Paint fillPaint = new Paint();
    public final Paint textPaint = new Paint();

    public PianoKeyLayout keyLayout;
    /**
     * Pointer id to key offset counted from the piano's first C (octave * 12 + semitone), not an
     * absolute MIDI number.
     */
    public final Map<Integer, Integer> pressedNotes = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    /**
     * Only pointers whose touch started a sound have an entry, so releasing a silent key finds
     * nothing to stop.
     */
    public final Map<Integer, SoundSlot> pointerSounds = Collections.synchronizedMap(new HashMap<Integer, SoundSlot>());
    /**
     * Key offset to highlight; putNoteMark replaces any earlier entry for the same key.
     */
    public HashMap<Integer, KeyHighlight> noteMarks;

    /**
     * Given as a fraction of totalWidth; onSizeChanged applies it and resets it to 0, and 0 means
     * nothing is pending.
     */
    public float pendingScrollRatio;  // if a scroll position was requested, before we initialized

    /**
     * While true, each new key press is graded; cleared once an answer is found wrong or complete.
     */
    public boolean awaitingInput = false;
    /**
     * Makes getHighlightMode pick the exercise-specific shapes even when the answer was correct.
     */
    public boolean forceAllKeys;
    /**
     * Set only at the end of a draw that got past the zero keyWidth check.
     */
    public boolean hasDrawn;



    /**
     * Constructor used to create in the code
     */
    public PianoView(FragmentActivity context) {
        super(context);
        // exerciseSettings is still null at this point, so initialize works with a null exercise.
        initialize();
    }

    /**
     * Constructor used to inflate xml
     */
    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Sets up the paints and the mark map, then derives the octave range: keyCount counts the
     * octaves from the one holding the minimum note to the one holding the maximum, inclusive, so
     * minimum in octave 3 and maximum in octave 5 gives 3. Being public, a later call recomputes
     * keyCount, baseNote and a fresh keyLayout, for example after exerciseSettings is set.
     */
    public final void initialize() {
        // Renders this view in a software layer instead of with hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        noteMarks = new HashMap<Integer, KeyHighlight>();

        // This alpha is replaced in onDraw, where the paint is set to gray at alpha 150 before
        // each pressed key is drawn.
        keyPaint.setAlpha(100);
        keyPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // The 2 dp stroke is used only for the outlined triangle marks.
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(2, getContext()));

        fillPaint.setAntiAlias(true);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // When reached from a constructor, exerciseSettings has not been assigned yet, so null is
        // passed to the note range lookups.
        Exercise istructure = null;
        if (exerciseSettings != null)
            istructure = exerciseSettings.exercise;

        // Only the octaves of the lowest and highest notes are kept, so the piano always spans
        // whole octaves.
        int startOctave = Note.fromMidi(ExerciseUtilsKt.getMinNote(getContext(), istructure), 6).octave;
        int endOctave = Note.fromMidi(ExerciseUtilsKt.getMaxNote(getContext(), istructure), 6).octave;
        keyCount = endOctave - startOctave + 1;
        Note baseNoteObject = new Note(1, startOctave, 0);
        baseNote = baseNoteObject.toMidi();

        // Null on the constructor call, because this field is only set through
        // setSmallScrollPiano.
        if (smallScrollPiano != null)
            smallScrollPiano.keyCount = keyCount;

        keyLayout = new PianoKeyLayout(getContext(), true);
    }

    /**
     * Left edge of the key of the given note, measured from the start of the piano
     */
    public final int getKeyLeft(int midi) {
        // Octave 0 starts at x = 0; for example 14 gives octave 1 and note 2 (D), so the left edge
        // is keyWidth + boundaryX(0).
        int octave = midi / 12;
        int noteNumber = midi % 12;
        int x = octave * keyWidth;

        // White keys start at the boundary after the previous white key; black keys start at the
        // even entry of their left/right pair in blackKeyBounds, which holds two entries for each
        // of the five black keys.
        switch (noteNumber) {
            case 0:  // c
                return x;
            case 2:  // d
                return x + keyLayout.boundaryX(0);
            case 4:  // e
                return x + keyLayout.boundaryX(1);
            case 5:  // f
                return x + keyLayout.boundaryX(2);
            case 7:  // g
                return x + keyLayout.boundaryX(3);
            case 9:  // a
                return x + keyLayout.boundaryX(4);
            case 11:  // b
                return x + keyLayout.boundaryX(5);

            case 1:
                return x + keyLayout.blackKeyBounds[0];
            case 3:
                return x + keyLayout.blackKeyBounds[2];
            case 6:
                return x + keyLayout.blackKeyBounds[4];
            case 8:
                return x + keyLayout.blackKeyBounds[6];
            case 10:
                return x + keyLayout.blackKeyBounds[8];
            // Reached only for a negative argument, where Java's % gives a negative remainder.
            default:
                return x;  // shouldn't get here
        }
    }

    /**
     * Right edge counterpart of getKeyLeft: a white key ends at its own boundary, a black key at
     * the odd entry of its pair, and B at the full octave width, so 23 (octave 1, B) gives 2 *
     * keyWidth.
     */
    public final int getKeyRight(int midi) {
        int octave = midi / 12;
        int noteNumber = midi % 12;
        int x = octave * keyWidth;

        switch (noteNumber) {
            case 0:  // c
                return x + keyLayout.boundaryX(0);
            case 1:  // c#
                return x + keyLayout.blackKeyBounds[1];
            case 2:  // d
                return x + keyLayout.boundaryX(1);
            case 3:  // d#
                return x + keyLayout.blackKeyBounds[3];
            case 4:  // e
                return x + keyLayout.boundaryX(2);
            case 5:  // f
                return x + keyLayout.boundaryX(3);
            case 6:  // f#
                return x + keyLayout.blackKeyBounds[5];
            case 7:  // g
                return x + keyLayout.boundaryX(4);
            case 8:  // g#
                return x + keyLayout.blackKeyBounds[7];
            case 9:  // a
                return x + keyLayout.boundaryX(5);
            case 10:  // a#
                return x + keyLayout.blackKeyBounds[9];
            case 11:  // b
                return x + keyWidth;
            default:
                return x;  // shouldn't get here
        }
    }

    /**
     * The color argument is stored in mark.position and type in mark.index, which onDraw reads as
     * the mark's color and shape; mark.color is always black and only colors the label. In an
     * ordered exercise that is not a tonal melody, the label gives the note's place in the answer,
     * and a second mark on the same key adds to the old label and keeps the old shape, so marks 1
     * then 3 on one key give "1,3". exerciseController must be set and its exercise must be an
     * Exercise.
     */
    public final void putNoteMark(int midi, int color, int noteCount, int type) {
        KeyHighlight mark = new KeyHighlight();
        mark.color = Color.BLACK;
        mark.position = color;
        mark.index = type;

        if (exerciseController.ordered && ((Exercise) exerciseController.exercise).type != ExerciseType.TONAL_MELODIES) {  // no numbers for tonal melodies
            String label = "";
            KeyHighlight prevMark = noteMarks.get(midi);
            if (prevMark != null) {
                label += prevMark.label + ",";
                mark.index = prevMark.index;
            }
            label += noteCount;
            mark.label = label;
        }

        noteMarks.put(midi, mark);
    }

    /**
     * Returns the mark shape code for a key. A correct answer without forceAllKeys always gets 5.
     * Otherwise tonal melodies get 5, harmonic interval exercises get 4 when the interval offset
     * is 2 and 3 for any other offset, and all other exercises get 2.
     */
    public final int getHighlightMode(app.allevik.theory.Exercise theoryExercise, Exercise exercise, boolean isCorrect) {
        // mark type as drawn in onDraw: 2 filled triangle, 3 and 4 sideways triangles for harmonic
        // intervals, 5 outlined triangle
        int type;

        // The trailing else belongs to this outer if, because the inner chain already ends in its
        // own else.
        if (forceAllKeys || !isCorrect)
            if (exercise.type == ExerciseType.TONAL_MELODIES) {
                type = 5;
            } else if (exercise.type == ExerciseType.INTERVALS && ((IntervalExercise) exercise).harmonic) {
                // theoryExercise is only cast to Interval for harmonic interval exercises, so
                // other exercise types may pass any element.
                if (((Interval) theoryExercise).getOffset() == 2) {
                    type = 4;
                } else {
                    type = 3;
                }
            } else {
                type = 2;
            }
        else
            type = 5;
        return type;
    }

    /**
     * Paints three layers, each over the one before: key outlines from keyLayout, translucent gray
     * rectangles for held keys, then note marks and their labels. Coordinates are in content
     * space, since the view's scroll shifts the canvas before onDraw, so the first loop only skips
     * octaves outside the visible window.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        final int width = getWidth();
        // Skips drawing until onSizeChanged has set a width, which also avoids dividing by zero
        // below.
        if (keyWidth <= 0)
            return;

        // draw keys
        int startOctave = getScrollX() / keyWidth;
        // With scrollX 900, view width 600 and keyWidth 500, octaves 1 to 3 are visited; octave 3
        // is skipped by the keyCount check when there are only 3 octaves.
        int endOctave = (getScrollX() + width) / keyWidth;
        for (int octave = startOctave; octave <= endOctave; octave++) {
            if (octave < keyCount) {
                int left = octave * keyWidth;
                keyLayout.draw(canvas, left);
            }
        }

        // draw notes that are currently pressed
        Rect rectLeft, rectRight;
        for (Map.Entry<Integer, Integer> pressedNote : pressedNotes.entrySet()) {
            // The map key is the pointer id; the value is the key offset on the piano.
            int midi = pressedNote.getValue();
            int yEnd = getHeight();

            rectLeft = null;
            rectRight = null;
            int octave = midi / 12;
            int note = midi % 12;


            // setColor also resets alpha to that of opaque gray, so the translucency has to be set
            // after it.
            keyPaint.setColor(Color.GRAY);
            keyPaint.setAlpha(150);

            // A white key is lit as two rectangles: the part between its neighboring black keys
            // down to keyBottom, and its full width below keyBottom. A black key has only the
            // upper part. Rectangles are built for octave 0 and shifted afterwards.
            switch (note) {
                case 0:  // c
                    // C's upper part starts at the octave edge, because there is no black key to
                    // its left.
                    rectLeft = new Rect(0, 0, keyLayout.blackKeyBounds[0], keyLayout.keyBottom);
                    rectRight = new Rect(0, keyLayout.keyBottom, keyLayout.boundaryX(0), yEnd);
                    break;
                case 1:  // c#
                    rectLeft = new Rect(keyLayout.blackKeyBounds[0], 0, keyLayout.blackKeyBounds[1],
                            keyLayout.keyBottom);
                    break;
                case 2:  // d
                    rectLeft = new Rect(keyLayout.blackKeyBounds[1], 0, keyLayout.blackKeyBounds[2],
                            keyLayout.keyBottom);
                    rectRight = new Rect(keyLayout.boundaryX(0), keyLayout.keyBottom,
                            keyLayout.boundaryX(1), yEnd);
                    break;
                case 3:  // d#
                    rectLeft = new Rect(keyLayout.blackKeyBounds[2], 0, keyLayout.blackKeyBounds[3],
                            keyLayout.keyBottom);
                    break;
                case 4:  // e
                    // E's upper part runs to the E/F boundary, because there is no black key to
                    // its right.
                    rectLeft = new Rect(keyLayout.blackKeyBounds[3], 0, keyLayout.boundaryX(2),
                            keyLayout.keyBottom);
                    rectRight = new Rect(keyLayout.boundaryX(1),
                            keyLayout.keyBottom, keyLayout.boundaryX(2), yEnd);
                    break;
                case 5:  // f
                    rectLeft = new Rect(keyLayout.boundaryX(2), 0,
                            keyLayout.blackKeyBounds[4], keyLayout.keyBottom);
                    rectRight = new Rect(keyLayout.boundaryX(2), keyLayout.keyBottom,
                            keyLayout.boundaryX(3), yEnd);
                    break;
                case 6:  // f#
                    rectLeft = new Rect(keyLayout.blackKeyBounds[4], 0, keyLayout.blackKeyBounds[5],
                            keyLayout.keyBottom);
                    break;
                case 7:  // g
                    rectLeft = new Rect(keyLayout.blackKeyBounds[5], 0, keyLayout.blackKeyBounds[6],
                            keyLayout.keyBottom);
                    rectRight = new Rect(keyLayout.boundaryX(3), keyLayout.keyBottom,
                            keyLayout.boundaryX(4), yEnd);
                    break;
                case 8:  // g#
                    rectLeft = new Rect(keyLayout.blackKeyBounds[6], 0, keyLayout.blackKeyBounds[7],
                            keyLayout.keyBottom);
                    break;
                case 9:  // a
                    rectLeft = new Rect(keyLayout.blackKeyBounds[7], 0, keyLayout.blackKeyBounds[8],
                            keyLayout.keyBottom);
                    rectRight = new Rect(keyLayout.boundaryX(4), keyLayout.keyBottom,
                            keyLayout.boundaryX(5), yEnd);
                    break;
                case 10:  // a#
                    rectLeft = new Rect(keyLayout.blackKeyBounds[8], 0, keyLayout.blackKeyBounds[9],
                            keyLayout.keyBottom);
                    break;
                case 11:  // b
                    rectLeft = new Rect(keyLayout.blackKeyBounds[9], 0, keyWidth,
                            keyLayout.keyBottom);
                    rectRight = new Rect(keyLayout.boundaryX(5), keyLayout.keyBottom, keyWidth, yEnd);
                    break;
            }

            if (rectLeft != null) {
                // Moves the octave 0 rectangle to the key's own octave.
                rectLeft.offset(octave * keyWidth, 0);
                canvas.drawRect(rectLeft, keyPaint);
            }

            if (rectRight != null) {
                rectRight.offset(octave * keyWidth, 0);
                canvas.drawRect(rectRight, keyPaint);
            }
        }


        // draw note marks
        for (Map.Entry<Integer, KeyHighlight> e : noteMarks.entrySet()) {
            // Same key offset coordinate as pressedNotes, so octave 0 starts at x = 0.
            int midi = e.getKey();
            KeyHighlight noteMark = e.getValue();

            // figure out the note left and right bounds. draw at the bottom of the piano
            int yEnd = getHeight();
            int xStart;
            int xEnd;
            int octave = midi / 12;
            switch (midi % 12) {
                case 0:
                    xStart = 0;
                    xEnd = keyLayout.boundaryX(0);
                    break;
                case 1:
                    xStart = keyLayout.blackKeyBounds[0];
                    xEnd = keyLayout.blackKeyBounds[1];
                    yEnd = keyLayout.keyBottom;
                    break;
                case 2:
                    xStart = keyLayout.boundaryX(0);
                    xEnd = keyLayout.boundaryX(1);
                    break;
                case 3:
                    xStart = keyLayout.blackKeyBounds[2];
                    xEnd = keyLayout.blackKeyBounds[3];
                    yEnd = keyLayout.keyBottom;
                    break;
                case 4:
                    xStart = keyLayout.boundaryX(1);
                    xEnd = keyLayout.boundaryX(2);
                    break;
                case 5:
                    xStart = keyLayout.boundaryX(2);
                    xEnd = keyLayout.boundaryX(3);
                    break;
                case 6:
                    xStart = keyLayout.blackKeyBounds[4];
                    xEnd = keyLayout.blackKeyBounds[5];
                    yEnd = keyLayout.keyBottom;
                    break;
                case 7:
                    xStart = keyLayout.boundaryX(3);
                    xEnd = keyLayout.boundaryX(4);
                    break;
                case 8:
                    xStart = keyLayout.blackKeyBounds[6];
                    xEnd = keyLayout.blackKeyBounds[7];
                    yEnd = keyLayout.keyBottom;
                    break;
                case 9:
                    xStart = keyLayout.boundaryX(4);
                    xEnd = keyLayout.boundaryX(5);
                    break;
                case 10:
                    xStart = keyLayout.blackKeyBounds[8];
                    xEnd = keyLayout.blackKeyBounds[9];
                    yEnd = keyLayout.keyBottom;
                    break;
                case 11:
                    xStart = keyLayout.boundaryX(5);
                    xEnd = keyWidth;
                    break;
                // Reached only for a negative key, and then draws at the octave's left edge with
                // yEnd 0.
                default:
                    xStart = 0;
                    yEnd = 0;
                    xEnd = 0;
                    break;
            }

            xStart += octave * keyWidth;
            xEnd += octave * keyWidth;

            // draw the pin at the center of the keys
            int x = (xEnd + xStart) / 2;

            strokePaint.setColor(noteMark.position);
            fillPaint.setColor(noteMark.position);

            // With keySize 80 the circle has radius 40 - 10 = 30 and its center is 40 above yEnd,
            // so it stops 10 short of the key bottom.
            if (noteMark.index == 1) {
                // draw a circle at the bottom of the key
                int radius = keySize / 2;
                int cutOffRadius = radius - (int) (.25f * radius);
                canvas.drawCircle(x, yEnd - radius,
                        cutOffRadius, fillPaint);
            } else if (noteMark.index == 2 || noteMark.index == 5) {
                // triangle pointing up: filled for type 2, outlined for type 5
                int radius = keySize / 2;
                // With keySize 100: noteWidth 17, height 6, halfNoteWidth 8, so the apex is at
                // yEnd - 89, the base at yEnd - 23, and the base spans x - 42 to x + 42.
                float xScale = keySize;
                int noteWidth = (int) (xScale * .17f);
                int height = (int) (xScale * .06f);
                int halfNoteWidth = noteWidth / 2;
                float bottom = yEnd - noteWidth - height;
                Path trianglePath = new Path();
                trianglePath.moveTo(x, yEnd - keySize + noteWidth - height);
                trianglePath.lineTo(radius + x - halfNoteWidth, bottom);
                trianglePath.lineTo(x - radius + halfNoteWidth, bottom);
                trianglePath.close();
                // The same path is filled for shape 2 and only outlined with the 2 dp stroke for
                // shape 5.
                canvas.drawPath(trianglePath, noteMark.index == 2 ? fillPaint : strokePaint);
            } else if (noteMark.index == 3) {
                // triangle pointing right
                int radius = keySize / 2;
                float xScale = keySize;
                int noteWidth = (int) (xScale * .17f);
                int height = (int) (xScale * .06f);
                int halfNoteWidth = noteWidth / 2;
                float top = yEnd - keySize + noteWidth - height;
                float bottom = yEnd - noteWidth - height;
                float left = x - radius + halfNoteWidth;
                Path trianglePath = new Path();
                // Same box as the upward triangle, with the point at the right edge halfway
                // between top and bottom.
                trianglePath.moveTo(radius + x - halfNoteWidth, (top + bottom) / 2);
                trianglePath.lineTo(left, bottom);
                trianglePath.lineTo(left, top);
                trianglePath.close();
                canvas.drawPath(trianglePath, fillPaint);
            } else if (noteMark.index == 4) {
                // triangle pointing left
                int radius = keySize / 2;
                float xScale = keySize;
                int noteWidth = (int) (xScale * .17f);
                int height = (int) (xScale * .06f);
                int halfNoteWidth = noteWidth / 2;
                float top = yEnd - keySize + noteWidth - height;
                float bottom = yEnd - noteWidth - height;
                float right = radius + x - halfNoteWidth;
                Path trianglePath = new Path();
                // Mirror of shape 3, with the point at the left edge.
                trianglePath.moveTo(x - radius + halfNoteWidth, (top + bottom) / 2);
                trianglePath.lineTo(right, bottom);
                trianglePath.lineTo(right, top);
                trianglePath.close();
                canvas.drawPath(trianglePath, fillPaint);
            }

            // draw the label, smaller for longer text
            if (noteMark.label != null && noteMark.label.length() > 0) {
                // Uses mark.color, which putNoteMark always sets to black.
                int noteCountTextColor = noteMark.color;
                textPaint.setColor(noteCountTextColor);

                int baseTextSize = textHeight;
                // With textHeight 30, a label longer than 4 characters such as "1,2,3" gives 20,
                // and a 3 or 4 character label gives 24.
                if (noteMark.label.length() > 4) {
                    baseTextSize = 2 * baseTextSize / 3;
                } else if (noteMark.label.length() > 2) {
                    baseTextSize = 4 * baseTextSize / 5;
                }

                // The baseline sits half the scaled height below the point keySize / 2 above yEnd;
                // keySize 80 and textHeight 20 with a one-digit label give yEnd - 40 + 10.
                canvas.drawText(noteMark.label,
                        x,  // center of note
                        yEnd - (keySize / 2) + baseTextSize / 2,
                        textPaint);
            }
        }

        // Marks that a full draw has finished.
        hasDrawn = true;
    }

    /**
     * Recomputes all widths from the new size. keyWidth is the larger of seven white key units
     * (height times the preference ratio) and the view width shared evenly over the octaves, so a
     * short range still fills the view. Height 400 with ratio 0.25 gives an octave of 700; with
     * width 1800 and 3 octaves the even share is 600, so keyWidth is 700, totalWidth 2100 and
     * maxScrollX 300.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int height = getHeight();
        final int width = getWidth();
        // A zero height leaves keyWidth 0, so onDraw draws nothing, and keySize below comes from
        // the earlier layout.
        if (height <= 0) {
            keyWidth = 0;
        } else {
            // the key width preference selects the white key width as a fraction of the view height
            SharedPreferences preferences = PreferencesUtils.getPreferences(getContext());
            float keySizeRatio;
            // The stored preference (default 2) indexes ArrayUtils.ordinals(4), and the result
            // picks a white key unit from 0.2 to 0.35 of the height; any other result throws a
            // NullPointerException.
            switch (ArrayUtils.ordinals(4)[preferences.getInt("KEY_PIANO_KEY_WIDTH", 2)]) {
                case 1:
                    keySizeRatio = 0.2f;
                    break;
                case 2:
                    keySizeRatio = 0.25f;
                    break;
                case 3:
                    keySizeRatio = 0.3f;
                    break;
                case 4:
                    keySizeRatio = 0.35f;
                    break;
                default:
                    throw null;
            }
            float keyUnit = height * keySizeRatio;
            float octaveWidth = keyUnit * 7.f;
            keyWidth = Math.round(Math.max(octaveWidth, ((float) width) / keyCount));

            int newTotalWidth = keyWidth * keyCount;
            float ratio = 0;
            // On the first layout totalWidth is 0, so there is nothing to rescale from.
            if (totalWidth != 0)
                ratio = (float) newTotalWidth / totalWidth;   // adjust the scroll position based on the change in the total width
            totalWidth = newTotalWidth;
            maxScrollX = totalWidth - width;
            // A pending request wins over rescaling: pending 0.5 with totalWidth 2100 and
            // maxScrollX 300 gives min(300, 1050) = 300. This branch and the next call
            // smallScrollPiano without a null check, so it must be set before such a resize.
            if (pendingScrollRatio > 0) {
                int pos = Math.min(maxScrollX, (int) (pendingScrollRatio * totalWidth));
                scrollTo(pos, 0);
                smallScrollPiano.setViewRegionPosRatio((float) pos / totalWidth);
                pendingScrollRatio = 0;  // did the job, set it back down now
            } else if (ratio != 0) {
                // Keeps the same part of the piano in view: going from 2100 to 2800 wide gives a
                // ratio of about 1.33, so scrollX 300 becomes 400.
                int pos = Math.min(maxScrollX, (int) (ratio * getScrollX()));
                scrollTo(pos, 0);
                smallScrollPiano.setViewRegionPosRatio((float) pos / totalWidth);
            }
            invalidate();

            maxScrollX = totalWidth - width;
            if (smallScrollPiano != null) {
                smallScrollPiano.setViewRegionWidthRatio(width / (float) totalWidth);
            }

            // The layout must be updated before keySize is read from keyLayout.keyUnit below.
            keyLayout.layout(height, keyWidth);
        }

        keySize = Math.round(keyLayout.keyUnit);

        // keySize * 2 / 5 is integer division, so keySize 83 gives a text size of 33.
        float baseTextSize = keySize * 2 / 5;
        textPaint.setTextSize(baseTextSize);
        char[] allDigitChars = "00".toCharArray();
        // Measuring "00" gives every label the same height, whatever digits it shows.
        textPaint.getTextBounds(allDigitChars, 0, allDigitChars.length, TEXT_BOUNDS);
        textHeight = TEXT_BOUNDS.height();
    }

    /**
     * Every event is consumed, even while disabled, so touches never reach views underneath. A
     * down on an untracked pointer finds its key, records it, may start a sound and, while
     * awaitingInput, grades it; an up on a tracked pointer releases its sound after 300 ms and
     * clears the key. Moves are ignored, so sliding a finger keeps the first key held.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean down = false;
        int x;
        int y;
        boolean up = false;
        if (!isEnabled()) {
            return true;
        }

        int actionCode = event.getActionMasked();
        // A cancelled gesture has no matching up events, so all sounds and held keys are cleared
        // here.
        if (actionCode == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture ends every tracked pointer and releases its sound.
            synchronized (pointerSounds) {
                if (!pointerSounds.isEmpty()) {
                    // A single worker runs every release; shutdown still lets the already
                    // scheduled tasks run, as with the stop on pointer up.
                    ScheduledExecutorService cancelThreadPool = Executors.newScheduledThreadPool(1);
                    for (SoundSlot cancelledSound : pointerSounds.values()) {
                        cancelThreadPool.schedule(new SoundReleaseTask(17, getContext().getApplicationContext(), cancelledSound),
                                300, TimeUnit.MILLISECONDS);
                    }
                    cancelThreadPool.shutdown();
                }
                pointerSounds.clear();
            }
            pressedNotes.clear();
            invalidate();
            return true;
        }
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
        // Adds the scroll offset so x and y are in the same content coordinates as the key
        // geometry.
        x = ((int) event.getX(pointerIndex)) + getScrollX();
        y = ((int) event.getY(pointerIndex)) + getScrollY();

        // A held pointer can only end on an up, and a new pointer can only start on a down; any
        // other action leaves both flags false and only returns true.
        if (pressedNotes.containsKey(pointerId)) {
            if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP) {
                up = true;
            } else {
                up = false;
            }
        } else {
            if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                down = true;
            }
        }

        // on button down, start the sound and display the note
        if (down) {
            // figure out which note was pressed


            int keyX = x / keyWidth;
            int keyXHalf = x % keyWidth;  // offset of x inside the octave (0 to keyWidth - 1)
            // Stays -1 until a black or white key is found.
            int key = -1;

            // Black keys exist only above keyBottom and lie over the white keys, so they are
            // checked first; the bounds are exclusive, so a touch exactly on a black key's edge
            // falls to the white key.
            if (y < keyLayout.keyBottom) {
                // check if it was clicked on a black key first
                for (int i = 0; i < keyLayout.blackKeyBounds.length / 2; i++) {  // iterate over the bounds of all the black keys
                    // Odd index of this black key's right edge; the even index before it is the
                    // left edge.
                    int position = 1 + i * 2;
                    if (keyXHalf > keyLayout.blackKeyBounds[position - 1] && keyXHalf < keyLayout.blackKeyBounds[position]) {
                        switch (i) {
                            case 0:
                                key = 1;  // c#
                                break;
                            case 1:
                                key = 3;  // d#
                                break;
                            case 2:
                                key = 6;  // f#
                                break;
                            case 3:
                                key = 8;  // g#
                                break;
                            case 4:
                                key = 10;  // a#
                                break;
                        }
                        break;
                    }
                }
            }
            // it wasn't a black key. get the white key
            if (key < 0) {
                // With a white key unit of 100, an offset of 350 gives white key 3, which is F
                // (semitone 5).
                int whiteKeyNumber = keyXHalf / Math.round(keyLayout.keyUnit);
                switch (whiteKeyNumber) {
                    case 0:
                        key = 0;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 5;
                        break;
                    case 4:
                        key = 7;
                        break;
                    case 5:
                        key = 9;
                        break;
                    case 6:
                        key = 11;
                        break;
                }
            }

            // x is reused as the key offset on the piano: octave 2 and G (7) give 31.
            x = keyX * 12 + key;

            pressedNotes.put(pointerId, x);
            // Absolute MIDI note used for sound and grading, while x stays the on-screen offset.
            final int noteIndex = baseNote + x;
            PitchClass pitchClass = new PitchClass(noteIndex);

            // play the sound. don't play a sound for melody input while awaiting an answer
            SoundSlot sound;
            // Sounds play unless a melody exercise is waiting for input.
            if (exerciseController == null || !awaitingInput || !(exerciseController.exercise instanceof MelodyExercise3)) {
                sound = SoundManager.getInstance(getContext()).soundLoader.play(Note.fromMidiInKey(noteIndex, true));
            } else {
                sound = null;
            }

            // while awaiting an answer, check the pressed note
            if (exerciseController != null && awaitingInput) {
                FlagPair result;
                // The controller's lists are read and changed under its lock, the same lock used
                // when its answer count is read below.
                synchronized (exerciseController) {
                    PitchClass referenceNote = (PitchClass) exerciseController.referenceNote;
                    ArrayList<PitchClass> userAnswers = (ArrayList<PitchClass>) exerciseController.userAnswers;
                    ArrayList<PitchClass> correctAnswers = (ArrayList<PitchClass>) exerciseController.correctAnswers;
                    TrainingIdentFragment listener = (TrainingIdentFragment) exerciseController.listener;
                    // With no reference note the press is neither graded nor marked.
                    if (referenceNote == null) {
                        result = new FlagPair(false, false);
                    } else if (exerciseController.exercise instanceof MelodyExercise3) {
                        // melodies: collect the notes, skipping the given first note
                        if (userAnswers.size() == 0 && noteIndex == referenceNote.semitone) {
                            result = new FlagPair(false, false);
                        } else if (userAnswers.size() >= correctAnswers.size()) {
                            result = new FlagPair(false, false);
                        } else {
                            userAnswers.add(pitchClass);
                            listener.updateNotation(userAnswers);
                            result = new FlagPair(false, false);
                        }
                    } else if (pitchClass.equals(referenceNote) && exerciseController.hasReferenceNote
                            && !exerciseController.referenceNoteInAnswer
                            && (userAnswers.size() <= 0 || !exerciseController.ordered)) {
                        // the given reference note is not part of the answer
                        result = new FlagPair(false, false);
                    } else {
                        int wrongIndex = -1;
                        // Ordered answers are compared position by position: expected C, E, G and
                        // entered C, F give wrongIndex 1.
                        if (exerciseController.ordered) {
                            userAnswers.add(pitchClass);
                            for (int i = 0; i < userAnswers.size() && i < correctAnswers.size(); i++) {
                                if (!userAnswers.get(i).equals(correctAnswers.get(i))) {
                                    wrongIndex = i;
                                    break;
                                }
                            }
                        } else {
                            // Unordered answers skip repeats, and wrongIndex is the first entered
                            // note missing from the expected notes.
                            if (!userAnswers.contains(pitchClass)) {
                                userAnswers.add(pitchClass);
                            }
                            for (int i = 0; i < userAnswers.size() && wrongIndex < 0; i++) {
                                boolean found = false;
                                for (int j = 0; j < correctAnswers.size(); j++) {
                                    if (userAnswers.get(i).equals(correctAnswers.get(j))) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    wrongIndex = i;
                                }
                            }
                        }
                        // FlagPair's first flag means the answer is finished and the second that
                        // the press was graded: a wrong note submits with its index, a full
                        // correct set submits with -1, and a partial correct set only updates the
                        // notation.
                        if (wrongIndex >= 0) {
                            listener.submitAnswers(wrongIndex, userAnswers, false);
                            result = new FlagPair(true, true);
                        } else if (userAnswers.size() == correctAnswers.size()) {
                            listener.submitAnswers(-1, userAnswers, true);
                            result = new FlagPair(true, true);
                        } else {
                            listener.updateNotation(userAnswers);
                            result = new FlagPair(false, true);
                        }
                    }
                }
                // A finished answer stops grading until awaitingInput is set again.
                if (result.first) {
                    // answer is wrong or complete
                    awaitingInput = false;
                } else if (result.second) {
                    // answer so far is correct; mark the key with its position in the answer
                    int noteCount;
                    synchronized (exerciseController) {
                        noteCount = exerciseController.userAnswers.size();
                    }
                    // After the first correct note the list holds 1, so the label reads 2; shape 1
                    // is the circle drawn in yellow.
                    putNoteMark(key + 12 * keyX, Color.YELLOW, noteCount + 1, 1);
                }
            }

            // Stored only when a sound was started, which keeps pointerSounds to pointers with
            // something to release.
            if (sound != null) {
                pointerSounds.put(pointerId, sound);
            }
            invalidate();



        } else if (up) {
            // Removing the sound first means a second up for the same pointer finds nothing to
            // release.
            SoundSlot sound = pointerSounds.remove(pointerId);
            if (sound != null) {
                Context application = getContext().getApplicationContext();


                // The sound is released 300 ms after the finger lifts rather than at once.
                int releaseMillis = 300;
                ScheduledExecutorService stopThreadPool = Executors.newScheduledThreadPool(1);
                stopThreadPool.schedule(new SoundReleaseTask(17, application, sound), releaseMillis,
                        TimeUnit.MILLISECONDS);
                // the scheduled release still runs; the pool's thread ends afterwards
                stopThreadPool.shutdown();
            }
            // The gray highlight for this key disappears on the next draw.
            pressedNotes.remove(pointerId);
            invalidate();

        }

        return true;
    }

    /**
     * Clamps the requested position into 0 to maxScrollX: with totalWidth 2100 and maxScrollX 300,
     * a ratio of 0.5 asks for 1050 and scrolls to 300. It moves this view only and does not update
     * smallScrollPiano.
     */
    public void setNewScrollPosRatio(float posRatio) {
        int pos = (int) (totalWidth * posRatio);
        if (pos > maxScrollX) {
            pos = maxScrollX;
        } else if (pos < 0) {
            pos = 0;
        }
        scrollTo(pos, 0);
    }

    /**
     * initialize copies keyCount into the small piano only when it was set before that call.
     */
    public void setSmallScrollPiano(SmallScrollPianoView smallScrollPiano) {
        this.smallScrollPiano = smallScrollPiano;
    }

}
