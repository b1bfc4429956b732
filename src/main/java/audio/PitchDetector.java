package audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Detects the pitch of the microphone signal. A worker thread reads AudioRecord, estimates the
 * fundamental frequency of each frame with the YIN method and calls the listener of
 * {@link #settings} for every voiced frame, every {@link #HOP_SIZE} samples (about 20 ms).
 */
public final class PitchDetector {

    /** The detector shared by the screens that listen. */
    public static PitchDetector instance;

    public static final int SAMPLE_RATE = 22050;
    /** Samples analysed per frame (46 ms): two periods of the lowest detected pitch. */
    public static final int WINDOW_SIZE = 1024;
    /** Samples between two frames (20 ms). */
    public static final int HOP_SIZE = 441;
    /** Largest normalised difference that still counts as a period (YIN threshold). */
    public static final float THRESHOLD = 0.15f;
    /** Frames quieter than this RMS (of 32768) are silence. */
    public static final double MIN_RMS = 200;

    public final Context context;
    public final DetectorSettings settings = new DetectorSettings();

    private Recorder recorder;

    public PitchDetector(Context context) {
        this.context = context;
    }

    /** Starts listening, unless already listening. */
    public synchronized void start() {
        if (recorder != null) return;
        recorder = new Recorder();
        new Thread(recorder, "PitchDetector").start();
    }

    /** Stops listening; the worker thread releases the microphone. */
    public synchronized void stop() {
        if (recorder == null) return;
        recorder.running = false;
        recorder = null;
    }

    /**
     * YIN estimate of the fundamental frequency of one frame, or -1 for an unvoiced frame.
     */
    public static float detect(short[] frame, int sampleRate) {
        int n = frame.length;
        double energy = 0;
        for (short s : frame) energy += (double) s * s;
        if (Math.sqrt(energy / n) < MIN_RMS) return -1;

        int maxLag = n / 2;
        float[] diff = new float[maxLag];
        for (int lag = 1; lag < maxLag; lag++) {
            double sum = 0;
            for (int i = 0; i < maxLag; i++) {
                double d = frame[i] - frame[i + lag];
                sum += d * d;
            }
            diff[lag] = (float) sum;
        }
        // cumulative mean normalised difference
        diff[0] = 1;
        double running = 0;
        for (int lag = 1; lag < maxLag; lag++) {
            running += diff[lag];
            diff[lag] = running == 0 ? 1 : (float) (diff[lag] * lag / running);
        }
        // first dip below the threshold, followed to its minimum
        int lag = 2;
        while (lag < maxLag && diff[lag] >= THRESHOLD) lag++;
        if (lag >= maxLag) return -1;
        while (lag + 1 < maxLag && diff[lag + 1] < diff[lag]) lag++;
        // parabolic interpolation around the minimum
        float period = lag;
        if (lag + 1 < maxLag) {
            float a = diff[lag - 1], b = diff[lag], c = diff[lag + 1];
            float denominator = a - 2 * b + c;
            if (denominator != 0) period = lag + (a - c) / (2 * denominator);
        }
        return sampleRate / period;
    }

    /** Reads the microphone until stopped. */
    private final class Recorder implements Runnable {
        volatile boolean running = true;

        /** Lets a later start create a new worker once this one has ended. */
        private void clear() {
            synchronized (PitchDetector.this) {
                if (recorder == this) recorder = null;
            }
        }

        @Override
        public void run() {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int bufferBytes = Math.max(Math.max(minBuffer, 2 * WINDOW_SIZE),
                    2 * SAMPLE_RATE * settings.interval / 1000);
            AudioRecord record;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferBytes);
            } catch (RuntimeException e) {
                // no microphone or no permission to record
                clear();
                return;
            }
            try {
                if (record.getState() != AudioRecord.STATE_INITIALIZED) return;
                record.startRecording();
                short[] window = new short[WINDOW_SIZE];
                short[] hop = new short[HOP_SIZE];
                int filled = 0;
                // a source that answers at once is read no faster than its sound lasts
                long hopNanos = 1_000_000_000L * HOP_SIZE / SAMPLE_RATE;
                long nextHop = System.nanoTime();
                while (running) {
                    int read = 0;
                    while (read < HOP_SIZE && running) {
                        int r = record.read(hop, read, HOP_SIZE - read);
                        if (r < 0) return;
                        read += r;
                    }
                    nextHop += hopNanos;
                    long wait = nextHop - System.nanoTime();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // slide the window by one hop
                    System.arraycopy(window, HOP_SIZE, window, 0, WINDOW_SIZE - HOP_SIZE);
                    System.arraycopy(hop, 0, window, WINDOW_SIZE - HOP_SIZE, HOP_SIZE);
                    filled = Math.min(WINDOW_SIZE, filled + read);
                    if (filled < WINDOW_SIZE) continue;
                    float frequency = detect(window, SAMPLE_RATE);
                    PitchListener listener = settings.listener;
                    if (frequency > 0 && running && listener != null) {
                        listener.onPitchChanged(frequency);
                    }
                }
            } finally {
                if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
                record.release();
                clear();
            }
        }
    }
}
