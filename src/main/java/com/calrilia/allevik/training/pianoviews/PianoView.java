/*
 * An on-screen piano that scrolls sideways, draws repeated octave images, turns touches into key
 * indexes, plays them through AudioEngine and marks keys with coloured shapes and labels for a
 * training exercise. An index is a semitone offset from firstMidi, which updateRange derives from
 * the exercise's lowest note. keyX, keyEnd, drawShade and drawKey split an index into an octave
 * (index / 12, times keyWidth pixels) and a position inside the octave taken from KeyLayout.
 * refresh runs updateRange, updateScroll and updateLabelSize in that order, and onMeasure calls it
 * when the size changes. showQuestion and showAnswer fill coloredKeys, and while answerMode is set
 * playNote passes each touched tone to the AnswerChecker.
 */
package com.calrilia.allevik.training.pianoviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import c2.ExerciseRange;
import c2.SettingsHelper;

import g2.TrainingState;

import j2.DirectedGenerator;
import j2.Generator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import l1.AudioEngine;
import l1.NotePlayer.SoundHandle;

import n1.IntervalExercise;

import n2.Note;
import n2.NoteName;
import n2.Sequence;
import n2.Tone;

public class PianoView extends View {
    /**
     * Scratch rectangle that getTextBounds fills in updateLabelSize; it is static, so every
     * instance writes into the same object.
     */
    private static final Rect TEXT_BOUNDS = new Rect();
    private final int colorGreen = Color.GREEN;
    private final int colorRed = Color.RED;
    private final int colorYellow = Color.YELLOW;
    public TrainingState state;
    private Paint shadePaint = new Paint();
    private Paint outlinePaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Rounded white key width, set in updateLabelSize; it sizes the markers and places the labels
     * in drawKey.
     */
    private int keySize;
    private Paint textPaint = new Paint();
    /**
     * MIDI number of index 0; toIndex subtracts it and playNote adds it back.
     */
    private int firstMidi;
    /**
     * Marks to draw, keyed by key index; restoreState replaces the whole map and
     * showQuestion/showAnswer clear it.
     */
    private HashMap<Integer, KeyState> coloredKeys;
    public AnswerChecker checker;
    private boolean checkOnly;
    public boolean drawn;
    /**
     * Total content width, keyWidth * keyCount; maxScroll is this minus viewWidth.
     */
    private int scrollRange;
    private int viewWidth;
    private int viewHeight;
    private int maxScroll;
    /**
     * Scroll ratio waiting to be applied; restoreState sets it and updateScroll uses it once and
     * resets it, so 0 means nothing is pending.
     */
    private float savedScrollRatio;

    /**
     * Pointer id to the key index that finger pressed; an entry lives only from a down event until
     * the matching up or a cancel.
     */
    Map<Integer, Integer> pressedKeys = Collections.synchronizedMap(new HashMap<>());
    /**
     * Pointer id to the handle returned by playNote; there is no entry when playNote returned
     * null.
     */
    Map<Integer, SoundHandle> soundHandles = Collections.synchronizedMap(new HashMap<>());

    /**
     * Counts octaves, not keys: each unit is one keyWidth wide and covers 12 indexes (see
     * updateRange).
     */
    int keyCount;
    /**
     * Pixel width of one whole octave; it stays 0 until updateScroll sees a positive height, and
     * onDraw draws nothing while it is 0.
     */
    private int keyWidth;
    private int labelHeight;
    private i2.KeyLayout keyLayout;
    private SmallScrollPianoView smallScrollPiano;
    public boolean answerMode = false;

    public PianoView(Context context) {
        super(context);
        init();
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        coloredKeys = new HashMap<>();
        // drawShade sets the alpha to 150 before every use, so this value does not reach the
        // screen.
        shadePaint.setAlpha(100);
        shadePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(k2.CourseNavigator.dpToPx(2, getContext()));

        fillPaint.setAntiAlias(true);

        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        keyLayout = new i2.KeyLayout(getContext(), true);
    }

    /**
     * Plays the tone at index + firstMidi and, in answer mode, sends it to the checker; returns
     * null when sound is suppressed.
     */
    public SoundHandle playNote(int index) {
        Tone tone = new Tone(index + firstMidi);

        SoundHandle handle = null;

        // no sound while answering unless the checker allows playback
        if (!(checker != null && answerMode
                && !checker.isPlaybackEnabled()))
            handle = AudioEngine.getInstance(getContext()).getPlayer().play(Note.fromMidi(tone.midi, true));

        if (checker != null && answerMode) {
            // A done result ends answer mode and leaves the current marks; otherwise a marked tone
            // gets a yellow circle labelled checker.getInputCount() + 1.
            AnswerChecker.CheckResult res = checker.check(tone);
            int toneIndex = index;
            if (res.done)
                answerMode = false;
            else {
                if (res.marked)
                    putKey(toneIndex, colorYellow, checker.getInputCount() + 1, Shape.FULL_CIRCLE);
            }
        }
        return handle;
    }

    /**
     * Clears old marks, marks the question key green with label 1, enters answer mode and scrolls
     * the key into view.
     */
    public void showQuestion(Note qustionNote, Generator generator, m1.Exercise exercise) {
        Tone tone = toneFor(qustionNote, generator, exercise);
        // Must run before shapeFor, which reads checkOnly to choose the question marker.
        checkOnly = AnswerChecker.isCheckOnly(exercise);

        coloredKeys.clear();
        putKey(toIndex(tone), colorGreen, 1, shapeFor(generator, exercise, true));
        answerMode = true;
        scrollToTone(tone, generator);
    }

    /**
     * The map must hold all three keys in the types saveState writes; a missing Float or Boolean
     * throws on unboxing. The scroll ratio is applied only at the next updateScroll.
     */
    public void restoreState(Map<String, Object> state) {
        savedScrollRatio = (Float) state.get("SAVED_STATE_SCROLLRATIO");
        coloredKeys = (HashMap) state.get("SAVED_STATE_COLLORED_KEYS");
        answerMode = (Boolean) state.get("SAVED_STATE_ANSWER_MODE");
    }

    /**
     * The ratio is getScrollX() / scrollRange as a float; with scrollRange 0 it becomes NaN or
     * infinite, and updateScroll ignores NaN. The coloredKeys map itself is stored, not a copy.
     */
    public HashMap<String, Object> saveState() {
        HashMap<String, Object> state = new HashMap<>();
        state.put("SAVED_STATE_SCROLLRATIO", (float) getScrollX() / scrollRange);
        state.put("SAVED_STATE_COLLORED_KEYS", coloredKeys);
        state.put("SAVED_STATE_ANSWER_MODE", answerMode);
        return state;
    }

    /**
     * Draws only the octaves on screen: with keyWidth 700, scroll 1000 and width 1080, first = 1
     * and last = 2080 / 700 = 2. Octave images go first, then grey shades for held keys, then the
     * coloured marks on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (keyWidth <= 0)
            return;
        int firstVisibleKey = getScrollX() / keyWidth;
        int lastVisiblekey = (getScrollX() + viewWidth) / keyWidth;
        for (int keysDrawn = firstVisibleKey; keysDrawn <= lastVisiblekey && keysDrawn < keyCount; keysDrawn++) {
            int x = keysDrawn * keyWidth;
            keyLayout.drawOctave(canvas, x);
        }

        // The value is a key index, which drawShade receives through its midi parameter.
        for (Map.Entry<Integer, Integer> tone : pressedKeys.entrySet()) {
            drawShade(canvas, tone.getValue(), Color.GRAY);
        }

        for (Map.Entry<Integer, KeyState> tone : coloredKeys.entrySet()) {
            drawKey(canvas, tone.getKey(), tone.getValue());
        }
        drawn = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        if (height != viewHeight || width != viewWidth) {
            viewHeight = height;
            viewWidth = width;
            // The new size is always stored, but refresh runs only when both sides are positive
            // and below 16000000.
            if (viewHeight > 0 && viewWidth > 0 && viewHeight < 16000000 && viewWidth < 16000000) {
                refresh();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (isEnabled()) {
            int action = motionEvent.getActionMasked();
            int fingerIndex = motionEvent.getActionIndex();
            int finger = motionEvent.getPointerId(fingerIndex);

            int x = (int) motionEvent.getX(fingerIndex) + getScrollX();
            int y = (int) motionEvent.getY(fingerIndex) + getScrollY();

            if (action == MotionEvent.ACTION_CANCEL) {
                // Iterates over a copy because releaseFinger removes entries from pressedKeys.
                for (Integer pressedFinger : new ArrayList<>(pressedKeys.keySet()))
                    releaseFinger(pressedFinger);
                invalidate();
            } else if (pressedKeys.containsKey(finger)) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    releaseFinger(finger);
                    invalidate();
                }
            } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                int index = keyAt(x, y);
                pressedKeys.put(finger, index);
                SoundHandle soundHandle = playNote(index);
                if (soundHandle != null)
                    soundHandles.put(finger, soundHandle);
                invalidate();
            }
        }
        return true;
    }

    /**
     * The sound stops 300 ms after the finger lifts, on a one-thread scheduler made for this
     * release. shutdown() right after schedule still lets the delayed stop run, by the executor's
     * default policy. The runnable holds the application context, not the view.
     */
    private void releaseFinger(int finger) {
        SoundHandle soundHandle = soundHandles.remove(finger);
        if (soundHandle != null) {
            Context appContext = getContext().getApplicationContext();
            ScheduledExecutorService stopper = Executors.newScheduledThreadPool(1);
            stopper.schedule(new Runnable() {
                @Override
                public void run() {
                    AudioEngine.getInstance(appContext).getPlayer().stop(soundHandle);
                }
            }, 300, TimeUnit.MILLISECONDS);
            stopper.shutdown();
        }
        pressedKeys.remove(finger);
    }

    private Tone toneFor(Note qustionNote, Generator generator, m1.Exercise exercise) {
        Note note = qustionNote;
        // For TONAL_MELODIES the marked key is the first note the generator builds from the
        // question note, not the question note itself.
        if (exercise.getType() == m1.Exercise.ExerciseType.TONAL_MELODIES) {
            note = (Note) generator.getNotes(qustionNote, exercise).get(0);
        }
        return new Tone(note.toMidi());
    }

    /**
     * In question mode without checkOnly the marker is always TRIANGLE_EMPTY. Otherwise
     * TONAL_MELODIES gives TRIANGLE_EMPTY, directional INTERVALS give LEFT for descending and
     * RIGHT otherwise, and all other cases give a filled TRIANGLE.
     */
    private Shape shapeFor(Generator generator, m1.Exercise exercise, boolean questionMode) {
        Shape shape = Shape.TRIANGLE;
        if (!checkOnly && questionMode)
            return Shape.TRIANGLE_EMPTY;
        if (exercise.getType() == m1.Exercise.ExerciseType.TONAL_MELODIES)
            shape = Shape.TRIANGLE_EMPTY;
        else if (exercise.getType() == m1.Exercise.ExerciseType.INTERVALS && ((IntervalExercise) exercise).isDirectional()) {
            // Directional interval exercises require the generator to be a DirectedGenerator, or
            // this cast throws.
            DirectedGenerator directedGenerator = (DirectedGenerator) generator;
            Sequence.Direction direction = directedGenerator.getDirection();
            if (direction == Sequence.Direction.DESCENDING)
                shape = Shape.TRIANGLE_LEFT;
            else
                shape = Shape.TRIANGLE_RIGHT;

        }
        return shape;
    }

    /**
     * Maps a content point to an index. With keyWidth 700, white width 100 and x = 1250 below the
     * black keys: octave 1, keyX 550, column 5 gives 9, and the result is 21.
     */
    private int keyAt(int x, int y) {
        int octave = x / keyWidth;
        int keyX = x - octave * keyWidth;
        int key = -1;
        if (y < keyLayout.getBlackKeyHeight()) {
            // black keys
            for (int c = 0; c < keyLayout.getBlackKeyBounds().length / 2; c++) {
                if (keyX > keyLayout.getBlackKeyBounds()[c * 2]
                        && keyX < keyLayout.getBlackKeyBounds()[c * 2 + 1]) {
                    switch (c) {
                        case 0:
                            key = 1;
                            break;
                        case 1:
                            key = 3;
                            break;
                        case 2:
                            key = 6;
                            break;
                        case 3:
                            key = 8;
                            break;
                        case 4:
                            key = 10;
                            break;
                    }
                    break;
                }
            }
        }
        if (key < 0) {
            // White key column is keyX divided by the rounded white key width. A column past 6
            // leaves key at -1, so the result is the last index of the previous octave.
            switch ((int) (keyX / Math.round(keyLayout.getWhiteKeyWidth()))) {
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

        key += 12 * octave;
        return key;
    }

    /**
     * Places the key by direction: ANY centres it, ASCENDING puts its left edge half a white key
     * from the view's left side, and descending puts its right edge the same distance from the
     * right side. Example: ANY with start 1400, end 1500 and width 1080 gives 1450 - 540 = 910. A
     * null tone or generator scrolls to 0.
     */
    public void scrollToTone(Tone tone, Generator generator) {
        int scrollX = 0;
        if (tone != null && generator != null) {
            Sequence.Direction direction = generator.getDirection();
            if (direction == Sequence.Direction.ANY) // center key in scroll
                scrollX = (keyX(toIndex(tone)) + keyEnd(toIndex(tone))) / 2 - viewWidth / 2;
            else if (direction == Sequence.Direction.ASCENDING)
                scrollX = keyX(toIndex(tone)) - keyLayout.getWhiteKeyEnd(0) / 2;
            else
                scrollX = keyEnd(toIndex(tone)) - viewWidth + keyLayout.getWhiteKeyEnd(0) / 2;
        }
        // Clamps to [0, maxScroll] so the view never scrolls past either end of the keyboard.
        if (scrollX < 0)
            scrollX = 0;
        else if (scrollX > maxScroll)
            scrollX = maxScroll;
        scrollToPx(scrollX);
        invalidate();
    }

    /**
     * Left pixel edge of a key: a white key starts at the previous white key's end, a black key at
     * the first value of its bound pair.
     */
    private int keyX(int index) {
        int octave = index / 12;
        int keyIndex = index % 12;
        int pxX = octave * keyWidth;
        switch (keyIndex) {
            case 0: // C
                pxX += 0;
                break;
            case 1: // C#
                pxX += keyLayout.getBlackKeyBounds()[0];
                break;
            case 2: // D
                pxX += keyLayout.getWhiteKeyEnd(0);
                break;
            case 3: // D#
                pxX += keyLayout.getBlackKeyBounds()[2];
                break;
            case 4: // E
                pxX += keyLayout.getWhiteKeyEnd(1);
                break;
            case 5: // F
                pxX += keyLayout.getWhiteKeyEnd(2);
                break;
            case 6: // F#
                pxX += keyLayout.getBlackKeyBounds()[4];
                break;
            case 7: // G
                pxX += keyLayout.getWhiteKeyEnd(3);
                break;
            case 8: // G#
                pxX += keyLayout.getBlackKeyBounds()[6];
                break;
            case 9: // A
                pxX += keyLayout.getWhiteKeyEnd(4);
                break;
            case 10: // A#
                pxX += keyLayout.getBlackKeyBounds()[8];
                break;
            case 11: // B
                pxX += keyLayout.getWhiteKeyEnd(5);
                break;
        }
        return pxX;
    }

    /**
     * Numbers the answer tones 1..n with green circles. If the first one is the question tone it
     * gets the exercise's marker; otherwise the question tone is added with its question marker.
     * Because putKey appends labels, a tone that occurs twice shows for example "1,3".
     */
    public void showAnswer(Tone qustionTone, m1.Exercise exercise, List<Tone> answerTones, List<Tone> inputTones, int lastWrongIndex) {
        m1.TrainingSession session = state.session;
        answerMode = false;
        coloredKeys.clear();
        boolean found = false;
        int number = 1;
        for (Tone tone : answerTones) {
            Shape shape = Shape.FULL_CIRCLE;
            if (number == 1 && tone.equals(qustionTone)) {
                shape = shapeFor(session.getGenerator(), exercise, false);
                found = true;
            }
            putKey(toIndex(tone), colorGreen, number, shape);
            number++;
        }
        if (!found)
            putKey(toIndex(qustionTone), colorGreen, 1, shapeFor(session.getGenerator(), exercise, true));

        // The wrong input's mark turns red. If that tone is already an answer key, only its label
        // turns red; otherwise it gets a red circle labelled lastWrongIndex + 2, so index 1 gives
        // "3".
        if (lastWrongIndex >= 0) {
            Tone inputTone = inputTones.get(lastWrongIndex);
            if (answerTones.contains(inputTone))
                coloredKeys.get(toIndex(inputTone)).labelColor = colorRed;
            else
                putKey(toIndex(inputTone), colorRed, lastWrongIndex + 2, Shape.FULL_CIRCLE);
        }
    }

    /**
     * The new colour always replaces an existing mark's colour. With labeling on, the label is
     * appended after a comma ("1" then 2 gives "1,2") and the earlier shape is kept. With labeling
     * off the label stays null and drawKey writes no text. checker must be set before this is
     * called.
     */
    private void putKey(int index, int color, int label, Shape shape) {
        KeyState keyState = new KeyState();
        keyState.color = color;
        keyState.shape = shape;
        if (checker.isLabelingEnabled()) {
            // append to an existing label and keep the existing shape
            KeyState existing = coloredKeys.get(index);
            String prefix;
            if (existing != null) {
                prefix = existing.label + ",";
                keyState.shape = existing.shape;
            } else {
                prefix = "";
            }
            keyState.label = prefix + label;
        }
        coloredKeys.put(index, keyState);
    }

    private int toIndex(Tone tone) {
        return tone.midi - firstMidi;
    }

    public void setSmallScrollPiano(SmallScrollPianoView smallScrollPiano) {
        this.smallScrollPiano = smallScrollPiano;
    }

    /**
     * Takes a fraction of scrollRange, clamped to [0, maxScroll]. It calls scrollTo directly, so
     * smallScrollPiano is not updated from here.
     */
    public void setNewScrollPosRatio(float ratio) {
        int pixelsFromStart = (int) (scrollRange * ratio);
        if (pixelsFromStart > maxScroll)
            pixelsFromStart = maxScroll;
        else if (pixelsFromStart < 0)
            pixelsFromStart = 0;
        scrollTo(pixelsFromStart, 0);
    }

    /**
     * The order matters: updateRange sets keyCount, which keyWidthFor divides by, and updateScroll
     * resizes keyLayout before updateLabelSize reads its white key width.
     */
    public void refresh() {
        updateRange();
        updateScroll();
        updateLabelSize();
    }

    private void updateScroll() {
        if (viewHeight <= 0) {
            keyWidth = 0;
            return;
        }
        keyWidth = keyWidthFor(viewWidth, viewHeight);
        int newScrollRange = keyWidth * keyCount;
        // Ratio of new to old content width, used to keep the same relative position: a width
        // going from 2100 to 2800 moves scroll 600 to 800. A pending saved ratio takes priority
        // and is used once.
        float oldScrollRatio = 0;
        if (scrollRange != 0)
            oldScrollRatio = (float) newScrollRange / scrollRange;
        scrollRange = newScrollRange;
        maxScroll = scrollRange - viewWidth;

        if (savedScrollRatio > 0) {
            int saveScrollValue = (int) (savedScrollRatio * scrollRange);
            scrollToPx(Math.min(maxScroll, saveScrollValue));
            savedScrollRatio = 0;
        } else if (oldScrollRatio != 0) {
            int oldScrollPos = (int) (getScrollX() * oldScrollRatio);
            scrollToPx(Math.min(maxScroll, oldScrollPos));
        }
        invalidate();

        scrollRange = keyCount * keyWidth;
        maxScroll = scrollRange - viewWidth;

        if (smallScrollPiano != null) {
            smallScrollPiano.setViewRegionWidthRatio((float) viewWidth / scrollRange);
        }
        // KeyLayout gets the new octave width and height here, after the scroll updates, and
        // before updateLabelSize and the next draw read its bounds.
        keyLayout.setSize(viewHeight, keyWidth);
    }

    /**
     * Text size is 2/5 of the white key width (100 px gives 40). The height of "00" is stored for
     * centring labels vertically.
     */
    private void updateLabelSize() {
        keySize = Math.round(keyLayout.getWhiteKeyWidth());
        textPaint.setTextSize(keySize * 2 / 5);
        textPaint.getTextBounds("00".toCharArray(), 0,2, TEXT_BOUNDS);
        labelHeight = TEXT_BOUNDS.height();
    }

    private void updateRange() {
        m1.Exercise exercise = null;
        if (state != null) // state may not be initialized when view is first created
            exercise = state.exercise;

        // exercise may still be null here and is passed to ExerciseRange as it is.
        int lowestNoteTone = ExerciseRange.getLowestTone(getContext(), exercise);
        Note lowestNote = Note.fromNumber(lowestNoteTone);
        int highestToneNote = ExerciseRange.getHighestTone(getContext(), exercise);
        Note highestNote = Note.fromNumber(highestToneNote);

        int lowestMidi = lowestNote.midi;
        int highestMidi = highestNote.midi;
        // firstMidi is a C built from the lowest note's MIDI number, so octave images start on a C
        // and index % 12 == 0 is C.
        int midiC = new Note(NoteName.C, lowestMidi, null).toMidi();
        firstMidi = midiC;
        // Count of octaves from firstMidi up to the highest note inclusive, e.g. 48 to 72 gives
        // 3.
        keyCount = (highestMidi - midiC) / 12 + 1;
        if (smallScrollPiano != null)
            smallScrollPiano.keyCount = keyCount;
    }

    /**
     * Octave width is the larger of seven white keys at height * ratio each and width / keyCount,
     * which fills the view. Height 300, ratio 0.3 and width 1080 with 2 octaves give max(630, 540)
     * = 630.
     */
    private int keyWidthFor(int width, int height) {
        return Math.round(Math.max(height * SettingsHelper.getKeyWidthRatio(getContext()) * 7.0F, (float) width / keyCount));
    }

    /**
     * Right pixel edge of a key, pairing with keyX; B ends at keyWidth, the end of the octave.
     */
    private int keyEnd(int index) {
        int octave = index / 12;
        int keyIndex = index % 12;
        int pxX = octave * keyWidth;
        switch (keyIndex) {
            case 0: // C
                pxX += keyLayout.getWhiteKeyEnd(0);
                break;
            case 1: // C#
                pxX += keyLayout.getBlackKeyBounds()[1];
                break;
            case 2: // D
                pxX += keyLayout.getWhiteKeyEnd(1);
                break;
            case 3: // D#
                pxX += keyLayout.getBlackKeyBounds()[3];
                break;
            case 4: // E
                pxX += keyLayout.getWhiteKeyEnd(2);
                break;
            case 5: // F
                pxX += keyLayout.getWhiteKeyEnd(3);
                break;
            case 6: // F#
                pxX += keyLayout.getBlackKeyBounds()[5];
                break;
            case 7: // G
                pxX += keyLayout.getWhiteKeyEnd(4);
                break;
            case 8: // G#
                pxX += keyLayout.getBlackKeyBounds()[7];
                break;
            case 9: // A
                pxX += keyLayout.getWhiteKeyEnd(5);
                break;
            case 10: // A#
                pxX += keyLayout.getBlackKeyBounds()[9];
                break;
            case 11: // B
                pxX += keyWidth;
                break;
        }
        return pxX;
    }

    /**
     * Also sends the new position ratio to smallScrollPiano, which must already be set when this
     * runs.
     */
    private void scrollToPx(int x) {
        scrollTo(x, 0);
        smallScrollPiano.setViewRegionPosRatio((float) x / scrollRange);
    }

    /**
     * Shades a held key in grey. A white key gets two rectangles, the strip between its
     * neighbouring black keys above the black key height and its full width below; a black key
     * gets one. The midi parameter holds a key index.
     */
    private void drawShade(Canvas canvas, int midi, int color) {
        shadePaint.setColor(color);
        // setColor also sets alpha, so the alpha has to be set again after it.
        shadePaint.setAlpha(150);
        Rect area1 = null, area2 = null;
        int octave = midi / 12;
        int keyIndex = midi % 12;
        switch (keyIndex) {
            case 0: {// C
                area1 = new Rect(0, 0, keyLayout.getBlackKeyBounds()[0], keyLayout.getBlackKeyHeight());
                area2 = new Rect(0, keyLayout.getBlackKeyHeight(), keyLayout.getWhiteKeyEnd(0), viewHeight);
                break;
            }
            case 1: // C#
                area1 = new Rect(keyLayout.getBlackKeyBounds()[0], 0, keyLayout.getBlackKeyBounds()[1], keyLayout.getBlackKeyHeight());
                break;
            case 2: // D
                area1 = new Rect(keyLayout.getBlackKeyBounds()[1], 0, keyLayout.getBlackKeyBounds()[2], keyLayout.getBlackKeyHeight());
                area2 = new Rect(keyLayout.getWhiteKeyEnd(0), keyLayout.getBlackKeyHeight(), keyLayout.getWhiteKeyEnd(1), viewHeight);
                break;
            case 3: // D#
                area1 = new Rect(keyLayout.getBlackKeyBounds()[2], 0, keyLayout.getBlackKeyBounds()[3], keyLayout.getBlackKeyHeight());
                break;
            case 4: // E
                area1 = new Rect(keyLayout.getBlackKeyBounds()[3], 0, keyLayout.getWhiteKeyEnd(2), keyLayout.getBlackKeyHeight());
                area2 = new Rect(keyLayout.getWhiteKeyEnd(1), keyLayout.getBlackKeyHeight(), keyLayout.getWhiteKeyEnd(2), viewHeight);
                break;
            case 5: // F
                area1 = new Rect(keyLayout.getWhiteKeyEnd(2), 0, keyLayout.getBlackKeyBounds()[4], keyLayout.getBlackKeyHeight());
                area2 = new Rect(keyLayout.getWhiteKeyEnd(2), keyLayout.getBlackKeyHeight(), keyLayout.getWhiteKeyEnd(3), viewHeight);
                break;
            case 6: // F#
                area1 = new Rect(keyLayout.getBlackKeyBounds()[4], 0, keyLayout.getBlackKeyBounds()[5], keyLayout.getBlackKeyHeight());
                break;
            case 7: // G
                area1 = new Rect(keyLayout.getBlackKeyBounds()[5], 0, keyLayout.getBlackKeyBounds()[6], keyLayout.getBlackKeyHeight());
                area2 = new Rect(keyLayout.getWhiteKeyEnd(3), keyLayout.getBlackKeyHeight(), keyLayout.getWhiteKeyEnd(4), viewHeight);
                break;
            case 8: // G#
                area1 = new Rect(keyLayout.getBlackKeyBounds()[6], 0, keyLayout.getBlackKeyBounds()[7], keyLayout.getBlackKeyHeight());
                break;
            case 9: // A
                area1 = new Rect(keyLayout.getBlackKeyBounds()[7], 0, keyLayout.getBlackKeyBounds()[8], keyLayout.getBlackKeyHeight());
                area2 = new Rect(keyLayout.getWhiteKeyEnd(4), keyLayout.getBlackKeyHeight(), keyLayout.getWhiteKeyEnd(5), viewHeight);
                break;
            case 10: // A#
                area1 = new Rect(keyLayout.getBlackKeyBounds()[8], 0, keyLayout.getBlackKeyBounds()[9], keyLayout.getBlackKeyHeight());
                break;
            case 11: // B
                area1 = new Rect(keyLayout.getBlackKeyBounds()[9], 0, keyWidth, keyLayout.getBlackKeyHeight());
                area2 = new Rect(keyLayout.getWhiteKeyEnd(5), keyLayout.getBlackKeyHeight(), keyWidth, viewHeight);
                break;
        }
        if (area1 != null) {
            area1.offset(octave * keyWidth, 0);
            canvas.drawRect(area1, shadePaint);
        }
        if (area2 != null) {
            area2.offset(octave * keyWidth, 0);
            canvas.drawRect(area2, shadePaint);
        }
    }

    /**
     * Finds the key's span and its bottom (black key height or view height), then draws the marker
     * centred horizontally and keySize / 2 above the bottom.
     */
    private void drawKey(Canvas canvas, int index, KeyState keyState) {
        int octave = index / 12;
        int keyIndex = index % 12;
        int startX = 0;
        int endX = 0;
        int bottom = 0;
        switch (keyIndex) {
            case 0: // C
                startX = 0;
                endX = keyLayout.getWhiteKeyEnd(0);
                bottom = viewHeight;
                break;
            case 1: // C#
                startX = keyLayout.getBlackKeyBounds()[0];
                endX = keyLayout.getBlackKeyBounds()[1];
                bottom = keyLayout.getBlackKeyHeight();
                break;
            case 2: // D
                startX = keyLayout.getWhiteKeyEnd(0);
                endX = keyLayout.getWhiteKeyEnd(1);
                bottom = viewHeight;
                break;
            case 3: // D#
                startX = keyLayout.getBlackKeyBounds()[2];
                endX = keyLayout.getBlackKeyBounds()[3];
                bottom = keyLayout.getBlackKeyHeight();
                break;
            case 4: // E
                startX = keyLayout.getWhiteKeyEnd(1);
                endX = keyLayout.getWhiteKeyEnd(2);
                bottom = viewHeight;
                break;
            case 5: // F
                startX = keyLayout.getWhiteKeyEnd(2);
                endX = keyLayout.getWhiteKeyEnd(3);
                bottom = viewHeight;
                break;
            case 6: // F#
                startX = keyLayout.getBlackKeyBounds()[4];
                endX = keyLayout.getBlackKeyBounds()[5];
                bottom = keyLayout.getBlackKeyHeight();
                break;
            case 7: // G
                startX = keyLayout.getWhiteKeyEnd(3);
                endX = keyLayout.getWhiteKeyEnd(4);
                bottom = viewHeight;
                break;
            case 8: // G#
                startX = keyLayout.getBlackKeyBounds()[6];
                endX = keyLayout.getBlackKeyBounds()[7];
                bottom = keyLayout.getBlackKeyHeight();
                break;
            case 9: // A
                startX = keyLayout.getWhiteKeyEnd(4);
                endX = keyLayout.getWhiteKeyEnd(5);
                bottom = viewHeight;
                break;
            case 10: // A#
                startX = keyLayout.getBlackKeyBounds()[8];
                endX = keyLayout.getBlackKeyBounds()[9];
                bottom = keyLayout.getBlackKeyHeight();
                break;
            case 11: // B
                startX = keyLayout.getWhiteKeyEnd(5);
                endX = keyWidth;
                bottom = viewHeight;
                break;
        }
        startX += octave * keyWidth;
        endX += octave * keyWidth;
        int centerX = (startX + endX) / 2;
        outlinePaint.setColor(keyState.color);
        fillPaint.setColor(keyState.color);
        // The circle radius is half of keySize minus a quarter of that half; keySize 100 gives 50
        // - 12 = 38.
        if (keyState.shape == Shape.FULL_CIRCLE)
            canvas.drawCircle(centerX, bottom - keySize / 2, keySize / 2 - (int) (keySize / 2 * 0.25F), fillPaint);
        else if (keyState.shape == Shape.TRIANGLE || keyState.shape == Shape.TRIANGLE_EMPTY) {
            int topMargin = (int) (keySize * 0.17F);
            int bottomMargin = (int) (keySize * 0.06F);
            Path path = new Path();
            path.moveTo(centerX, bottom - keySize + topMargin - bottomMargin);
            path.lineTo(centerX + keySize / 2 - topMargin / 2, bottom - topMargin - bottomMargin);
            path.lineTo(centerX - keySize / 2 + topMargin / 2, bottom - topMargin - bottomMargin);
            path.close();
            canvas.drawPath(path, (keyState.shape == Shape.TRIANGLE) ? fillPaint : outlinePaint);
        }
        else if (keyState.shape == Shape.TRIANGLE_RIGHT) {
            int topMargin = (int) (keySize * 0.17F);
            int bottomMargin = (int) (keySize * 0.06F);
            float topY = bottom - keySize + topMargin - bottomMargin;
            float leftX = centerX + keySize / 2;
            float verticalX = leftX - topMargin / 2;
            float bottomY = bottom - topMargin - bottomMargin;
            float horizontalX = centerX - keySize / 2 + topMargin / 2;
            Path path = new Path();
            path.moveTo(verticalX, (topY + bottomY) / 2);
            path.lineTo(horizontalX,  bottomY);
            path.lineTo(horizontalX, topY);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
        else if (keyState.shape == Shape.TRIANGLE_LEFT) {
            int topMargin = (int) (keySize * 0.17F);
            int bottomMargin = (int) (keySize * 0.06F);
            float topY = bottom - keySize + topMargin - bottomMargin;
            float leftX = centerX + keySize / 2;
            float verticalX = leftX - topMargin / 2;
            float bottomY = bottom - topMargin - bottomMargin;
            float horizontalX = centerX - keySize / 2 + topMargin / 2;
            Path path = new Path();
            path.moveTo(horizontalX, (topY + bottomY) / 2);
            path.lineTo(verticalX,  bottomY);
            path.lineTo(verticalX, topY);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
        // Labels with more than 4 characters use 2/3 of labelHeight and those with 3 or 4 use 4/5.
        // This changes only the vertical centring, not the text size.
        if (keyState.label != null && keyState.label.length() > 0) {
            textPaint.setColor(keyState.labelColor);

            int heightForScale = labelHeight;
            if (keyState.label.length() > 4)
                heightForScale = heightForScale * 2 / 3;
            else if (keyState.label.length() > 2)
                heightForScale = heightForScale * 4 / 5;
            int y = bottom - keySize / 2 + heightForScale / 2;
            canvas.drawText(keyState.label, centerX, y, textPaint);
        }
    }

    public enum Shape {
        FULL_CIRCLE, TRIANGLE, TRIANGLE_RIGHT, TRIANGLE_LEFT, TRIANGLE_EMPTY
    }

    /**
     * One mark: fill/outline colour, optional label, label colour (black unless showAnswer sets it
     * red) and shape.
     */
    public static class KeyState implements Serializable {
        int color;
        String label;
        int labelColor = Color.BLACK;
        Shape shape;
    }
}
