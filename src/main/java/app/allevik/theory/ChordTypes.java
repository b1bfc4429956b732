/*
 * Defines the app's chord qualities as shared constants and indexes them for naming and selection.
 * Each chord is written as semitone offsets above its root, such as {4, 7} for major or {4, 7, 10}
 * for dominant seventh, and AppUtils.toDeltas converts these before the Chord is built. The static
 * block registers the qualities with display-name and accessibility-name string resources. It then
 * fills two ordered lists: the selectable qualities, and the seventh-chord subset. All of this
 * runs once, when the class is first initialized.
 */
package app.allevik.theory;

import com.calrilia.allevik.R;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has only static members, so it is used through its fields and never through instances.
 */
public abstract class ChordTypes {
    /**
     * Offsets 4 and 7 are a major third and a perfect fifth above the root; every constant below
     * follows this scheme, for example {3, 6, 9} for diminished seventh.
     */
    public static final Chord major = new Chord(AppUtils.toDeltas(new int[]{4, 7}));
    public static final Chord minor = new Chord(AppUtils.toDeltas(new int[]{3, 7}));
    public static final Chord augmented = new Chord(AppUtils.toDeltas(new int[]{4, 8}));
    public static final Chord diminished = new Chord(AppUtils.toDeltas(new int[]{3, 6}));
    public static final Chord dominant7 = new Chord(AppUtils.toDeltas(new int[]{4, 7, 10}));
    public static final Chord major7 = new Chord(AppUtils.toDeltas(new int[]{4, 7, 11}));
    public static final Chord minor7 = new Chord(AppUtils.toDeltas(new int[]{3, 7, 10}));
    public static final Chord minorMajor7 = new Chord(AppUtils.toDeltas(new int[]{3, 7, 11}));
    public static final Chord augmented7 = new Chord(AppUtils.toDeltas(new int[]{4, 8, 10}));
    public static final Chord augmentedMajor7 = new Chord(AppUtils.toDeltas(new int[]{4, 8, 11}));
    public static final Chord halfDiminished7 = new Chord(AppUtils.toDeltas(new int[]{3, 6, 10}));
    public static final Chord diminished7 = new Chord(AppUtils.toDeltas(new int[]{3, 6, 9}));
    public static final Chord minorMajor7Flat5 = new Chord(AppUtils.toDeltas(new int[]{3, 6, 11}));
    public static final Chord dominant7Flat5 = new Chord(AppUtils.toDeltas(new int[]{4, 6, 10}));
    public static final Chord major6 = new Chord(AppUtils.toDeltas(new int[]{4, 7, 9}));
    public static final Chord minor6 = new Chord(AppUtils.toDeltas(new int[]{3, 7, 9}));
    /**
     * Both name maps receive the same chords, call for call in the same order, including the two
     * six-nine chords that exist only inside the static block.
     */
    public static final HashMap chordNames = new HashMap<>();
    public static final HashMap chordAccessibilityNames = new HashMap<>();
    public static final ArrayList chordTypes = new ArrayList<>();
    public static final ArrayList seventhChords = new ArrayList<>();
    /**
     * sus2 and sus4 are declared after the maps but before the static block; static initializers
     * run in textual order, so both are built before the block reads them, and moving them below
     * it would pass null to putPair and the lists.
     */
    public static final Chord sus2 = new Chord(AppUtils.toDeltas(new int[]{2, 7}));
    public static final Chord sus4 = new Chord(AppUtils.toDeltas(new int[]{5, 7}));

    static {
        // These two chords are local: they get display and accessibility names but join neither
        // list; offset 14 puts the ninth an octave plus a whole tone above the root.
        Chord sixNine = new Chord(AppUtils.toDeltas(new int[]{4, 7, 9, 14}));
        Chord minorSixNine = new Chord(AppUtils.toDeltas(new int[]{3, 7, 9, 14}));

        // Each call passes the target map plus two string-resource and chord pairs, so one line
        // registers two qualities.
        MusicUtils.putPair(R.string.chord_name_maj, chordNames, major, R.string.chord_name_min, minor);
        MusicUtils.putPair(R.string.chord_name_aug, chordNames, augmented, R.string.chord_name_dim, diminished);
        MusicUtils.putPair(R.string.chord_name_dom7, chordNames, dominant7, R.string.chord_name_maj7, major7);
        MusicUtils.putPair(R.string.chord_name_min7, chordNames, minor7, R.string.chord_name_mmaj7, minorMajor7);
        MusicUtils.putPair(R.string.chord_name_7_s5, chordNames, augmented7, R.string.chord_name_maj7_s5, augmentedMajor7);
        MusicUtils.putPair(R.string.chord_name_m7_b5, chordNames, halfDiminished7, R.string.chord_name_dim7, diminished7);
        MusicUtils.putPair(R.string.chord_name_mmaj7_b5, chordNames, minorMajor7Flat5, R.string.chord_name_7_b5, dominant7Flat5);
        MusicUtils.putPair(R.string.chord_name_69, chordNames, sixNine, R.string.chord_name_min69, minorSixNine);
        MusicUtils.putPair(R.string.chord_name_maj6, chordNames, major6, R.string.chord_name_min6, minor6);
        MusicUtils.putPair(R.string.chord_name_sus2, chordNames, sus2, R.string.chord_name_sus4, sus4);

        //accessibility labels

        MusicUtils.putPair(R.string.chord_name_accessibility_maj, chordAccessibilityNames, major, R.string.chord_name_accessibility_min, minor);
        MusicUtils.putPair(R.string.chord_name_accessibility_aug, chordAccessibilityNames, augmented, R.string.chord_name_accessibility_dim, diminished);
        MusicUtils.putPair(R.string.chord_name_accessibility_dom7, chordAccessibilityNames, dominant7, R.string.chord_name_accessibility_maj7, major7);
        MusicUtils.putPair(R.string.chord_name_accessibility_min7, chordAccessibilityNames, minor7, R.string.chord_name_accessibility_mmaj7, minorMajor7);
        MusicUtils.putPair(R.string.chord_name_accessibility_7_s5, chordAccessibilityNames, augmented7, R.string.chord_name_accessibility_maj7_s5, augmentedMajor7);
        MusicUtils.putPair(R.string.chord_name_accessibility_m7_b5, chordAccessibilityNames, halfDiminished7, R.string.chord_name_accessibility_dim7, diminished7);
        MusicUtils.putPair(R.string.chord_name_accessibility_mmaj7_b5, chordAccessibilityNames, minorMajor7Flat5, R.string.chord_name_accessibility_7_b5, dominant7Flat5);
        MusicUtils.putPair(R.string.chord_name_accessibility_69, chordAccessibilityNames, sixNine, R.string.chord_name_accessibility_min69, minorSixNine);
        MusicUtils.putPair(R.string.chord_name_accessibility_maj6, chordAccessibilityNames, major6, R.string.chord_name_accessibility_min6, minor6);
        MusicUtils.putPair(R.string.chord_name_accessibility_sus2, chordAccessibilityNames, sus2, R.string.chord_name_accessibility_sus4, sus4);

        // chordTypes ends with 18 qualities in exactly this order; since it is a list, code that
        // reads it by position depends on these calls, and dominant7Flat5 sits right after
        // augmented7 rather than where its field is declared.
        chordTypes.add(major);
        chordTypes.add(minor);
        chordTypes.add(augmented);
        chordTypes.add(diminished);
        chordTypes.add(dominant7);
        chordTypes.add(major7);
        chordTypes.add(minor7);
        chordTypes.add(minorMajor7);
        chordTypes.add(augmented7);
        chordTypes.add(dominant7Flat5);
        chordTypes.add(augmentedMajor7);
        chordTypes.add(halfDiminished7);
        chordTypes.add(diminished7);
        chordTypes.add(minorMajor7Flat5);
        chordTypes.add(major6);
        chordTypes.add(minor6);
        chordTypes.add(sus2);
        chordTypes.add(sus4);

        // seventhChords gets the 10 qualities with a seventh, in the same relative order as
        // chordTypes; major6 and minor6 also have four notes but are left out.
        seventhChords.add(dominant7);
        seventhChords.add(major7);
        seventhChords.add(minor7);
        seventhChords.add(minorMajor7);
        seventhChords.add(augmented7);
        seventhChords.add(dominant7Flat5);
        seventhChords.add(augmentedMajor7);
        seventhChords.add(halfDiminished7);
        seventhChords.add(diminished7);
        seventhChords.add(minorMajor7Flat5);
    }
}
