package app.settings2;

/**
 * What is played to set the key of a tonal exercise, in the order of the tonal-centre spinner;
 * the preference KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE holds the ordinal.
 */
public enum TonalContextTypeOption {
    CADENCE,
    TONIC_CHORD,
    SCALE,
    TONIC_NOTE,
    NONE
}
