package app.sound;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.fragment.app.FragmentActivity;

import app.allevik.theory.Chord;
import app.allevik.theory.SpecialChord;
import app.exercise3.IntervalExercise;
import app.util.AppUtils;

import music.theory.IntervalStack;
import music.theory.Note;
import music.theory.PlacedInterval;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;

/**
 * Renders notes from the raw note samples into PCM buffers, one buffer per key, and plays a buffer
 * through an AudioTrack. Callers lock on the instance while they prepare a buffer.
 */
public final class SamplePlayer {
    /** Sample rate of the raw note files. */
    public static final int SAMPLE_RATE = 11025;
    /** Samples read from each raw note file. */
    public static final int SAMPLE_LENGTH = 7700;
    /** Pitch used for rhythm questions. */
    public static final int RHYTHM_MIDI = 72;

    public Context context;
    /** The track that plays now; stopped before the next one starts. */
    public AudioTrack audioTrack;
    /** Rendered buffers by key. */
    public HashMap<Integer, ShortBuffer2> buffers;
    private final HashMap<Integer, short[]> samples = new HashMap<>();

    public synchronized boolean isReady(int key) {
        ShortBuffer2 buffer = buffers.get(key);
        return buffer != null && buffer.size > 0;
    }

    public synchronized ShortBuffer2 getBuffer(int key) {
        ShortBuffer2 buffer = buffers.get(key);
        if (buffer == null) {
            buffer = new ShortBuffer2();
            buffer.ensureCapacity(0);
            buffers.put(key, buffer);
        }
        return buffer;
    }

    /**
     * Renders the notes of choice on root: chords and harmonic intervals sound together, all other
     * elements (and every element when arpeggio is set) one note a beat.
     */
    public synchronized void prepare(FragmentActivity activity, int key, Note root,
                                     app.allevik.theory.Exercise choice, app.exercise2.Exercise exercise,
                                     boolean arpeggio) {
        List<Note> notes = choice.getNotes(root, exercise);
        if (notes == null) notes = java.util.Collections.emptyList(); // a chord progression has no notes of its own
        boolean together = !arpeggio && (choice instanceof Chord || choice instanceof SpecialChord
                || (exercise instanceof IntervalExercise && ((IntervalExercise) exercise).harmonic));
        int beat = beatLength(AppUtils.getExerciseTempo(context, exercise));
        ShortBuffer2 buffer = getBuffer(key);
        buffer.ensureCapacity((together ? 0 : beat * Math.max(0, notes.size() - 1)) + SAMPLE_LENGTH);
        clear(buffer);
        for (int i = 0; i < notes.size(); i++) {
            mix(buffer, notes.get(i).toMidi(), together ? 0 : beat * i);
        }
    }

    /**
     * Renders one step a beat (two beats in chord mode); the notes of a step sound together and an
     * empty step is a rest.
     */
    public synchronized void prepareSequence(int key, List steps, int tempo, boolean chordMode) {
        int step = beatLength(tempo) * (chordMode ? 2 : 1);
        ShortBuffer2 buffer = getBuffer(key);
        buffer.ensureCapacity(steps.isEmpty() ? 0 : step * (steps.size() - 1) + SAMPLE_LENGTH);
        clear(buffer);
        for (int i = 0; i < steps.size(); i++) {
            for (Object note : (List) steps.get(i)) {
                mix(buffer, ((Note) note).toMidi(), step * i);
            }
        }
    }

    /**
     * Renders a rhythm at one fixed pitch: every note starts at its place in the bar, rests are
     * silent.
     */
    public synchronized void prepareRhythm(ShortBuffer2 buffer, IntervalStack measure, int tempo) {
        // a whole note lasts four beats
        int whole = beatLength(tempo) * 4;
        int length = (int) (measure.total().doubleValue() * whole) + SAMPLE_LENGTH;
        buffer.ensureCapacity(length);
        clear(buffer);
        for (PlacedInterval placed : measure.intervals) {
            if (placed.interval instanceof Note) {
                mix(buffer, RHYTHM_MIDI, (int) (placed.position.doubleValue() * whole));
            }
        }
    }

    /**
     * Stops the current track and plays the buffer of key.
     */
    public synchronized void play(int key) {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        ShortBuffer2 buffer = buffers.get(key);
        if (buffer == null || buffer.size == 0) return;
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffer.size * 2, AudioTrack.MODE_STATIC);
        byte[] bytes = new byte[buffer.size * 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(buffer.buffer, 0, buffer.size);
        track.write(bytes, 0, bytes.length);
        track.play();
        audioTrack = track;
    }

    private static int beatLength(int tempo) {
        return SAMPLE_RATE * 60 / tempo;
    }

    private static void clear(ShortBuffer2 buffer) {
        java.util.Arrays.fill(buffer.buffer, 0, buffer.size, (short) 0);
    }

    // Adds the sample of midi into buffer from offset on, clipped to 16 bits. Notes without a
    // sample stay silent.
    private void mix(ShortBuffer2 buffer, int midi, int offset) {
        short[] sample = sample(midi);
        if (sample == null) return;
        int end = Math.min(buffer.size, offset + sample.length);
        for (int i = offset; i < end; i++) {
            int v = buffer.buffer[i] + sample[i - offset];
            buffer.buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
        }
    }

    private short[] sample(int midi) {
        Integer resId = (Integer) SoundManager.soundIds.get(midi);
        if (resId == null) return null;
        short[] sample = samples.get(midi);
        if (sample == null) {
            sample = AppUtils.readPcmSamples(context, resId, SAMPLE_LENGTH * 2);
            samples.put(midi, sample);
        }
        return sample;
    }
}
