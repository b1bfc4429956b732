/*
 * Builds, once at class load, the catalogue of named scales. Each parent step pattern is rotated
 * to start on the listed degrees, registered in its family group and in allScales, and mapped to a
 * string resource id in scaleNames. addScale performs the rotation and rejects any repeated scale
 * or repeated name id, so a clash aborts class initialization with ExceptionInInitializerError.
 * Most entries nest a MusicUtils.addToList call whose returned Integer supplies the outer scale's
 * name id.
 */
package app.allevik.theory;

import com.calrilia.allevik.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public abstract class Scales {

    /**
     * Maps each registered Scale to the string resource id of its name; addScale keeps both keys
     * and values unique.
     */
    public static final HashMap scaleNames;
    /**
     * Holds every scale registered by addScale, in registration order, across all families.
     */
    public static final ArrayList allScales;
    public static final ArrayList majorScales;
    public static final ArrayList melodicMinorScales;
    public static final ArrayList harmonicMinorScales;
    public static final ArrayList harmonicMajorScales;

    /**
     * Parent patterns are built from the semitone offsets of degree 2 upward above the tonic, as
     * the trailing degree comments show; addScale derives the rotations from them.
     */
    public static final Scale majorScale = new Scale(AppUtils.toDeltas(new int[]{2, 4, 5, 7, 9, 11}), 1);            // 1 2 3 4 5 6 7
    public static final Scale melodicMinorScale = new Scale(AppUtils.toDeltas(new int[]{2, 3, 5, 7, 9, 11}), 1);    // 1 2 b3 4 5 6 7
    public static final Scale harmonicMinorScale = new Scale(AppUtils.toDeltas(new int[]{2, 3, 5, 7, 8, 11}), 1);   // 1 2 b3 4 5 b6 7
    public static final Scale harmonicMajorScale = new Scale(AppUtils.toDeltas(new int[]{2, 4, 5, 7, 8, 11}), 1);   // 1 2 3 4 5 b6 7

    static {
        // These parents are local; after initialization only their rotations remain reachable,
        // through scaleNames and allScales.
        Scale neapolitanMajorScale = new Scale(AppUtils.toDeltas(new int[]{1, 3, 5, 7, 9, 11}), 1);                  // 1 b2 b3 4 5 6 7
        Scale neapolitanMinorScale = new Scale(AppUtils.toDeltas(new int[]{1, 3, 5, 7, 8, 11}), 1);                  // 1 b2 b3 4 5 b6 7

        Scale doubleHarmonicScale = new Scale(AppUtils.toDeltas(new int[]{1, 4, 5, 7, 8, 11}), 1);                   // 1 b2 3 4 5 b6 7
        Scale hungarianOctatonicScale = new Scale(AppUtils.toDeltas(new int[]{3, 4, 6, 7, 9, 10}), 1);               // 1 #2 3 #4 5 6 b7
        // The pentatonic pattern has four offsets, so its rotations go only up to degree 5, while
        // the seven-note families go up to 7.
        Scale pentatonicScale = new Scale(AppUtils.toDeltas(new int[]{2, 4, 7, 9}), 1);                              // 1 2 3 5 6
        Scale wholeToneScale = new Scale(AppUtils.toDeltas(new int[]{2, 4, 6, 8, 10}), 1);                           // 1 2 3 #4 #5 b7
        Scale sevenToneScale = new Scale(AppUtils.toDeltas(new int[]{2, 3, 5, 6, 8, 9, 11}), 1);                     // 1 2 b3 4 b5 b6 6 7

        scaleNames = new HashMap();
        allScales = new ArrayList();
        majorScales = new ArrayList();
        melodicMinorScales = new ArrayList();
        harmonicMinorScales = new ArrayList();
        harmonicMajorScales = new ArrayList();

        // Groups for the remaining families stay local; their scales are still reachable through
        // allScales and scaleNames.
        ArrayList neapolitanMajorScales = new ArrayList();
        ArrayList neapolitanMinorScales = new ArrayList();
        ArrayList doubleHarmonicScales = new ArrayList();
        ArrayList hungarianOctatonicScales = new ArrayList();
        ArrayList pentatonicScales = new ArrayList();
        ArrayList wholeToneScales = new ArrayList();

        scaleNames.clear();
        allScales.clear();

        majorScales.clear();
        melodicMinorScales.clear();
        harmonicMinorScales.clear();
        harmonicMajorScales.clear();
        neapolitanMajorScales.clear();
        neapolitanMinorScales.clear();
        doubleHarmonicScales.clear();
        hungarianOctatonicScales.clear();
        pentatonicScales.clear();
        wholeToneScales.clear();

        // Degree 1 needs no rotation, so the registered scale keeps the parent's own steps.
        addScale(majorScales, majorScale, 1, R.string.scale_major_1); // major scales
        // Java evaluates arguments first, so the inner MusicUtils.addToList call runs before this
        // addScale, and its Integer result becomes this degree's name id; the same pattern repeats
        // on each following line.
        addScale(majorScales, majorScale, 3, MusicUtils.addToList(R.string.scale_major_2, majorScales, majorScale, 2, R.string.scale_major_3));
        addScale(majorScales, majorScale, 5, MusicUtils.addToList(R.string.scale_major_4, majorScales, majorScale, 4, R.string.scale_major_5));
        addScale(majorScales, majorScale, 7, MusicUtils.addToList(R.string.scale_major_6, majorScales, majorScale, 6, R.string.scale_major_7));

        addScale(melodicMinorScales, melodicMinorScale, 2, MusicUtils.addToList(R.string.scale_mel_minor_1, melodicMinorScales, melodicMinorScale, 1, R.string.scale_mel_minor_2)); // melodic minor scales
        addScale(melodicMinorScales, melodicMinorScale, 4, MusicUtils.addToList(R.string.scale_mel_minor_3, melodicMinorScales, melodicMinorScale, 3, R.string.scale_mel_minor_4));
        addScale(melodicMinorScales, melodicMinorScale, 6, MusicUtils.addToList(R.string.scale_mel_minor_5, melodicMinorScales, melodicMinorScale, 5, R.string.scale_mel_minor_6));

        // Here the inner call still passes the melodic minor group and parent with degree 7, while
        // the outer call starts the harmonic minor family at degree 1; the family boundaries below
        // follow the same interleaving.
        addScale(harmonicMinorScales, harmonicMinorScale, 1, MusicUtils.addToList(R.string.scale_mel_minor_7, melodicMinorScales, melodicMinorScale,
                7, R.string.scale_harm_minor_1)); // harmonic minor scales
        addScale(harmonicMinorScales, harmonicMinorScale, 3, MusicUtils.addToList(R.string.scale_harm_minor_2, harmonicMinorScales, harmonicMinorScale,
                2, R.string.scale_harm_minor_3));
        addScale(harmonicMinorScales, harmonicMinorScale, 5, MusicUtils.addToList(R.string.scale_harm_minor_4, harmonicMinorScales, harmonicMinorScale,
                4, R.string.scale_harm_minor_5));
        addScale(harmonicMinorScales, harmonicMinorScale, 7, MusicUtils.addToList(R.string.scale_harm_minor_6, harmonicMinorScales, harmonicMinorScale,
                6, R.string.scale_harm_minor_7));

        addScale(harmonicMajorScales, harmonicMajorScale, 2, MusicUtils.addToList(R.string.scale_harm_major_1, harmonicMajorScales, harmonicMajorScale, 1,
                R.string.scale_harm_major_2)); // harmonic major scales
        addScale(harmonicMajorScales, harmonicMajorScale, 4, MusicUtils.addToList(R.string.scale_harm_major_3, harmonicMajorScales, harmonicMajorScale, 3,
                R.string.scale_harm_major_4));
        addScale(harmonicMajorScales, harmonicMajorScale, 6, MusicUtils.addToList(R.string.scale_harm_major_5, harmonicMajorScales, harmonicMajorScale, 5,
                R.string.scale_harm_major_6));

        addScale(neapolitanMajorScales, neapolitanMajorScale, 1, MusicUtils.addToList(R.string.scale_harm_major_7, harmonicMajorScales, harmonicMajorScale, 7,
                R.string.scale_neapolitan_1)); // neapolitan scales
        addScale(neapolitanMajorScales, neapolitanMajorScale, 3, MusicUtils.addToList(R.string.scale_neapolitan_2, neapolitanMajorScales, neapolitanMajorScale,
                2, R.string.scale_neapolitan_3));
        addScale(neapolitanMajorScales, neapolitanMajorScale, 5, MusicUtils.addToList(R.string.scale_neapolitan_4, neapolitanMajorScales, neapolitanMajorScale,
                4, R.string.scale_neapolitan_5));
        addScale(neapolitanMajorScales, neapolitanMajorScale, 7, MusicUtils.addToList(R.string.scale_neapolitan_6, neapolitanMajorScales, neapolitanMajorScale,
                6, R.string.scale_neapolitan_7));

        addScale(neapolitanMinorScales, neapolitanMinorScale, 2, MusicUtils.addToList(R.string.scale_neapolitan_min_1, neapolitanMinorScales, neapolitanMinorScale,
                1, R.string.scale_neapolitan_min_2)); // neapolitan minor scales
        addScale(neapolitanMinorScales, neapolitanMinorScale, 4, MusicUtils.addToList(R.string.scale_neapolitan_min_3, neapolitanMinorScales, neapolitanMinorScale,
                3, R.string.scale_neapolitan_min_4));
        addScale(neapolitanMinorScales, neapolitanMinorScale, 6, MusicUtils.addToList(R.string.scale_neapolitan_min_5, neapolitanMinorScales, neapolitanMinorScale,
                5, R.string.scale_neapolitan_min_6));

        addScale(doubleHarmonicScales, doubleHarmonicScale, 1, MusicUtils.addToList(R.string.scale_neapolitan_min_7, neapolitanMinorScales, neapolitanMinorScale,
                7, R.string.scale_double_harm_1)); // double harmonic scales
        addScale(doubleHarmonicScales, doubleHarmonicScale, 3, MusicUtils.addToList(R.string.scale_double_harm_2, doubleHarmonicScales, doubleHarmonicScale,
                2, R.string.scale_double_harm_3));
        addScale(doubleHarmonicScales, doubleHarmonicScale, 5, MusicUtils.addToList(R.string.scale_double_harm_4, doubleHarmonicScales, doubleHarmonicScale,
                4, R.string.scale_double_harm_5));
        addScale(doubleHarmonicScales, doubleHarmonicScale, 7, MusicUtils.addToList(R.string.scale_double_harm_6, doubleHarmonicScales, doubleHarmonicScale,
                6, R.string.scale_double_harm_7));

        addScale(hungarianOctatonicScales, hungarianOctatonicScale, 2, // hungarian scales
                MusicUtils.addToList(R.string.scale_hungarian_1, hungarianOctatonicScales, hungarianOctatonicScale,
                        1, R.string.scale_hungarian_2));
        addScale(hungarianOctatonicScales, hungarianOctatonicScale, 4,
                MusicUtils.addToList(R.string.scale_hungarian_3, hungarianOctatonicScales, hungarianOctatonicScale,
                        3, R.string.scale_hungarian_4));
        addScale(hungarianOctatonicScales, hungarianOctatonicScale, 6,
                MusicUtils.addToList(R.string.scale_hungarian_5, hungarianOctatonicScales, hungarianOctatonicScale,
                        5, R.string.scale_hungarian_6));

        addScale(pentatonicScales, pentatonicScale, 1, // pentatonic scales
                MusicUtils.addToList(R.string.scale_hungarian_7, hungarianOctatonicScales, hungarianOctatonicScale, 7, R.string.scale_pentatonic_1));
        addScale(pentatonicScales, pentatonicScale, 3,
                MusicUtils.addToList(R.string.scale_pentatonic_2, pentatonicScales, pentatonicScale, 2, R.string.scale_pentatonic_3));
        addScale(pentatonicScales, pentatonicScale, 5,
                MusicUtils.addToList(R.string.scale_pentatonic_4, pentatonicScales, pentatonicScale, 4, R.string.scale_pentatonic_5));

        addScale(wholeToneScales, sevenToneScale, 1,
                MusicUtils.addToList(R.string.scale_whole_tone_1, wholeToneScales, wholeToneScale, 1, R.string.scale_whole_tone_2));
        // Degree 2 of the seven-tone pattern takes one rotation in addScale.
        addScale(wholeToneScales, sevenToneScale, 2, R.string.scale_whole_tone_3);
    }

    /**
     * Rotates the parent's steps, registers the result under scaleNameId, and appends it to
     * allScales and to group. accidental counts from 1, so a value of k performs k-1 rotations.
     */
    public static void addScale(ArrayList group, Scale parent, int accidental, Integer scaleNameId) {
        int[] deltas = parent.halftones;
        // rotate the step pattern so that the scale starts on the given degree
        for (int i = 1; i < accidental; i++) {
            // The step that closes the octave is 12 minus the sum of the current steps, so the sum
            // is recomputed on each pass.
            int sum = 0;
            for (int delta : deltas) {
                sum += delta;
            }
            // copyOfRange past the end pads one zero slot, which drops the first step and leaves
            // room for the new last step. Example: [2,2,1,2,2,2] (sum 11) becomes [2,1,2,2,2,0]
            // and then [2,1,2,2,2,1]; a second pass (sum 10) gives [1,2,2,2,1,2].
            deltas = Arrays.copyOfRange(deltas, 1, deltas.length + 1);
            deltas[deltas.length - 1] = 12 - sum;
        }
        Scale child = new Scale(deltas, 1);
        // The lookup relies on Scale equality and hashing, so any degree of any parent that yields
        // steps already registered throws here.
        if (scaleNames.containsKey(child)) {
            throw new RuntimeException("duplicat scale: " + child);
        }

        // A linear scan over the map values rejects a name id already in use; equals on the
        // Integer compares values, not identity.
        for (Object name : scaleNames.values()) {
            if (name.equals(scaleNameId)) {
                throw new RuntimeException("duplicat scale name: " + scaleNameId);
            }
        }

        // Registration happens only after both checks pass, so a failed check leaves no partial
        // entry.
        scaleNames.put(child, scaleNameId);
        allScales.add(child);
        group.add(child);
    }
}
