package app.learn;

import app.proxy.ContextUtils;

/**
 * Render just one interval
 */
public final class IntervalEntry extends ContextUtils {

    /** semitones between tonic and interval note */
    public final int semitones;

    /**
     * semitones counts up from the tonic. For example, 7 is a perfect fifth and 12 an octave.
     * Values above 12 are compound intervals.
     */
    public IntervalEntry(int semitones) {
        this.semitones = semitones;
    }
}
