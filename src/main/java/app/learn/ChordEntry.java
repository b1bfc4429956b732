package app.learn;

import app.proxy.ContextUtils;

/**
 * Render just one chord
 */
public final class ChordEntry extends ContextUtils {

    /** e.g. "M3P5" for Major Triad */
    public final String chord;
    /** Chord inversion, count from 0 */
    public final int inversion;

    public final String label;

    /**
     * inversion 0 is root position. The triad lessons use 1 and 2 for the first and second
     * inversions.
     */
    public ChordEntry(String chord, int inversion, String label) {
        this.chord = chord;
        this.inversion = inversion;
        this.label = label;
    }
}
