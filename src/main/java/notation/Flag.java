/*
 * Glyphs turns each constant's character into a one-character string for drawing, and measure
 * loops over every constant to record its box, so a constant added here is measured with no other
 * change.
 */
package notation;

/**
 * The music glyphs the score draws, each with its SMuFL code point in the notation font.
 */
public enum Flag {
    NOTE_HEAD('\uE0A4'),
    NOTE_HEAD_HALF('\uE0A3'),
    NOTE_HEAD_WHOLE('\uE0A2'),
    NOTE_HEAD_BREVE('\uE0A0'),
    LEDGER_LINE('\uE022'),
    ACCIDENTAL_FLAT('\uE260'),
    ACCIDENTAL_NATURAL('\uE261'),
    ACCIDENTAL_SHARP('\uE262'),
    ACCIDENTAL_DOUBLE_SHARP('\uE263'),
    ACCIDENTAL_DOUBLE_FLAT('\uE264'),
    ACCIDENTAL_TRIPPLE_SHARP('\uE265'),
    ACCIDENTAL_TRIPPLE_FLAT('\uE266'),
    FLAG_UP1('\uE240'),
    FLAG_UP2('\uE242'),
    FLAG_UP3('\uE244'),
    REST_LARGE('\uE4E0'),
    REST_LONG('\uE4E1'),
    REST_BREVE('\uE4E2'),
    REST_WHOLE('\uE4E3'),
    REST_HALF('\uE4E4'),
    REST_QUARTER('\uE4E5'),
    REST_EIGHTH('\uE4E6'),
    REST_SIXTEENTH('\uE4E7'),
    REST_THIRTYSECOND('\uE4E8'),
    CLEF_G('\uE050'),
    CLEF_G_mb15('\uE051'),
    CLEF_G_vb8('\uE052'),
    CLEF_G_va8('\uE053'),
    CLEF_G_ma15('\uE054'),
    CLEF_C('\uE05C'),
    CLEF_F('\uE062'),
    TIME_SIG_0('\uE080'),
    TIME_SIG_1('\uE081'),
    TIME_SIG_2('\uE082'),
    TIME_SIG_3('\uE083'),
    TIME_SIG_4('\uE084'),
    TIME_SIG_5('\uE085'),
    TIME_SIG_6('\uE086'),
    TIME_SIG_7('\uE087'),
    TIME_SIG_8('\uE088'),
    TIME_SIG_9('\uE089');

    /**
     * Glyphs turns this char into a one-character string with String.valueOf, so every glyph must
     * fit in a single UTF-16 unit.
     */
    public final char codePoint;

    Flag(char codePoint) {
        this.codePoint = codePoint;
    }
}
