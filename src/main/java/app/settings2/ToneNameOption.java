package app.settings2;

/**
 * The tone names of the tonal exercises, in the order of the tone-name spinner; the preference
 * KEY_TONAL_EXERCISES_TONE_NAMES holds the ordinal.
 */
public enum ToneNameOption {
    MOVABLE_DO,
    NUMBERS
}
