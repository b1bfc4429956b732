package notation;

/**
 * Accidental printed before a note head. Note.layout picks the glyph by ordinal, so the order is
 * fixed.
 */
public enum Accidental {
    NONE,
    NATURAL,
    FLAT,
    SHARP,
    DOUBLE_FLAT,
    DOUBLE_SHARP,
    TRIPPLE_FLAT,
    TRIPPLE_SHARP
}
