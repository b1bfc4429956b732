/*
 * Gives a shared array of eight clefs, starting with treble 8vb and ending with baritone F.
 */
package clefs;

import music.theory.Clef;

public abstract class DefaultClefs {

    public static final Clef[] defaultClefs = new Clef[] {
            Clef.TREBLE_8vb,
            Clef.TREBLE,
            Clef.BASS,
            Clef.ALTO,
            Clef.SOPRANO,
            Clef.MEZZO_SOPRANO,
            Clef.TENOR,
            Clef.BARITONE_F
    };
}
