/*
 * Lists the kinds of exercise. Each kind carries a display-name string resource, a sharing-text
 * string resource and the input methods it allows. loadName resolves the display name through a
 * Context. The kinds keep their declaration order, and values() and ordinal() follow that order,
 * so reordering or inserting constants changes both.
 */
package app.exercise2;

import android.content.Context;

import com.calrilia.allevik.R;

import app.settings.InputMethod;

public enum ExerciseType {
    /**
     * The constructor takes the sharing resource second and the input methods third, although
     * nameRes, instruments and shareRes are declared in another order. INTERVALS lists PIANO
     * before BUTTONS, CHORDS lists them the other way round, and several kinds allow only one
     * method.
     */
    INTERVALS(R.string.exercise_type_intervals_ident, R.string.socialshare_trainingtype_intervals_ident, new InputMethod[]{ InputMethod.PIANO, InputMethod.BUTTONS }),
    CHORDS(R.string.exercise_type_chords, R.string.socialshare_trainingtype_chords, new InputMethod[]{ InputMethod.BUTTONS, InputMethod.PIANO }),
    SCALES(R.string.exercise_type_scales, R.string.socialshare_trainingtype_scales, new InputMethod[]{ InputMethod.BUTTONS, InputMethod.PIANO }),
    MELODIES(R.string.exercise_type_melodies, R.string.socialshare_trainingtype_melodies, new InputMethod[]{ InputMethod.PIANO }),
    CHORD_PROGRESSIONS(R.string.exercise_type_chord_progressions, R.string.socialshare_trainingtype_chordprogs, new InputMethod[]{ InputMethod.BUTTONS }),
    CHORD_INVERSIONS(R.string.exercise_type_chord_inversions, R.string.socialshare_trainingtype_chordinv, new InputMethod[]{ InputMethod.BUTTONS, InputMethod.PIANO }),
    SOLFEGE_NOTE(R.string.exercise_type_solfege_single_note_ident, R.string.socialshare_trainingtype_solfege_note, new InputMethod[]{ InputMethod.BUTTONS }),
    SOLFEGE_MELODY(R.string.exercise_type_solfege_melody, R.string.socialshare_trainingtype_solfege_melody, new InputMethod[]{ InputMethod.SOLFEGE_MELODY_BUTTONS }),
    SING_INTERVAL(R.string.exercise_type_sing_interval, R.string.socialshare_trainingtype_intervals_sing, new InputMethod[]{ InputMethod.BUTTONS }),
    RHYTHM_DICTATION(R.string.exercise_type_rhythm_dictation, R.string.socialshare_trainingtype_rhythm, new InputMethod[]{ InputMethod.BUTTONS }),
    TONAL_MELODIES(R.string.exercise_type_melodies_in_scale, R.string.socialshare_trainingtype_tonal_melodies, new InputMethod[]{ InputMethod.PIANO }),
    THEORY_INTERVAL_NUMBERS_IDENT(R.string.exercise_type_theory_interval_numbers_ident, R.string.socialshare_exercise_type_theory_interval_numbers_ident, new InputMethod[]{ InputMethod.BUTTONS }),
    THEORY_INTERVALS_IDENT(R.string.exercise_type_theory_intervals_ident, R.string.socialshare_exercise_type_theory_intervals_ident, new InputMethod[]{ InputMethod.BUTTONS }),
    THEORY_CHORDS_IDENT(R.string.exercise_type_theory_chords_ident, R.string.socialshare_exercise_type_theory_chords_ident, new InputMethod[]{ InputMethod.BUTTONS }),
    THEORY_SCALES_IDENT(R.string.exercise_type_theory_scales_ident, R.string.socialshare_exercise_type_theory_scales_ident, new InputMethod[]{ InputMethod.BUTTONS })
    ;

    public final int nameRes;
    /**
     * Input methods this exercise kind accepts, filled from the constructor's third argument. This
     * is the same array each constant was built with.
     */
    public final InputMethod[] instruments;
    /**
     * Resource for the text used when sharing results. This enum only stores it and never reads
     * it.
     */
    public final int shareRes;

    ExerciseType(int nameRes, int shareRes, InputMethod[] missingPartsInstruments) {
        this.nameRes = nameRes;
        this.instruments = missingPartsInstruments;
        this.shareRes = shareRes;
    }

    public final String loadName(Context c) {
        // Resolves the resource through the given Context, so the result follows that context's
        // locale.
        return c.getResources().getString(this.nameRes);
    }
}
