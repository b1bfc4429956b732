/*
 * Declares each chord type once as a shared constant built from its intervals above the root, and
 * lists them in all, with the parallel arrays symbols and names beside it. ChordType.getSymbol and
 * getName find a type with indexOf in all, which compares interval lists through ChordType.equals,
 * and then read the same index from symbols or names. The three lists must therefore keep the same
 * order and length, and a type left out of all falls back to its interval symbols.
 */
package music.theory;

import static music.theory.Interval2.*;

import java.util.Arrays;
import java.util.List;

/**
 * The known chord types with their symbols and names.
 */
public abstract class ChordTable
{
	/**
	 * The root is not listed here; ChordType.getBase puts a unison in front, so major becomes a
	 * three-tone chord: root, major third and perfect fifth.
	 */
	public static final ChordType major = new ChordType(new Interval2[] { MAJOR_THIRD, PERFECT_FIFTH });
	public static final ChordType minor = new ChordType(new Interval2[] { MINOR_THIRD, PERFECT_FIFTH });
	public static final ChordType augmented = new ChordType(new Interval2[] { MAJOR_THIRD, AUGMENTED_FIFTH });
	public static final ChordType diminished = new ChordType(new Interval2[] { MINOR_THIRD, DIMINISHED_FIFTH });
	public static final ChordType dominant7 = new ChordType(new Interval2[] { MAJOR_THIRD, PERFECT_FIFTH, MINOR_SEVENTH });
	public static final ChordType major7 = new ChordType(new Interval2[] { MAJOR_THIRD, PERFECT_FIFTH, MAJOR_SEVENTH });
	public static final ChordType minor7 = new ChordType(new Interval2[] { MINOR_THIRD, PERFECT_FIFTH, MINOR_SEVENTH });
	public static final ChordType minorMajor7 = new ChordType(new Interval2[] { MINOR_THIRD, PERFECT_FIFTH, MAJOR_SEVENTH });
	public static final ChordType augmented7 = new ChordType(new Interval2[] { MAJOR_THIRD, AUGMENTED_FIFTH, MINOR_SEVENTH });
	public static final ChordType augmentedMajor7 = new ChordType(new Interval2[] { MAJOR_THIRD, AUGMENTED_FIFTH, MAJOR_SEVENTH });
	public static final ChordType diminished7 = new ChordType(new Interval2[] { MINOR_THIRD, DIMINISHED_FIFTH, DIMINISHED_SEVENTH });
	public static final ChordType halfDiminished7 = new ChordType(new Interval2[] { MINOR_THIRD, DIMINISHED_FIFTH, MINOR_SEVENTH });
	public static final ChordType minorMajor7Flat5 = new ChordType(new Interval2[] { MINOR_THIRD, DIMINISHED_FIFTH, MAJOR_SEVENTH });
	public static final ChordType dominant7Flat5 = new ChordType(new Interval2[] { MAJOR_THIRD, DIMINISHED_FIFTH, MINOR_SEVENTH });
	public static final ChordType sus2 = new ChordType(new Interval2[] { MAJOR_SECOND, PERFECT_FIFTH });
	public static final ChordType sus4 = new ChordType(new Interval2[] { PERFECT_FOURTH, PERFECT_FIFTH });
	public static final ChordType major6 = new ChordType(new Interval2[] { MAJOR_THIRD, PERFECT_FIFTH, MAJOR_SIXTH });
	public static final ChordType minor6 = new ChordType(new Interval2[] { MINOR_THIRD, PERFECT_FIFTH, MAJOR_SIXTH });

	/**
	 * Index i here matches symbols[i] and names[i]; for example, minor7 is at index 6, so
	 * getSymbol gives "min7" and getName gives "minor 7th".
	 */
	static final List<ChordType> all = Arrays.asList(major, minor, augmented, diminished, dominant7, major7, minor7,
			minorMajor7, augmented7, augmentedMajor7, diminished7, halfDiminished7, minorMajor7Flat5, dominant7Flat5,
			sus2, sus4, major6, minor6);

	/**
	 * MusicElement.getName shortens these in its short form: "maj" becomes empty, "min" becomes
	 * "m", "aug" becomes "+" and "dom" is dropped, so dom7 shows as "7" and min7b5 as "m7b5".
	 */
	static final String[] symbols = { "maj", "min", "aug", "dim", "dom7", "maj7", "min7", "minmaj7", "aug7",
			"augmaj7", "dim7", "min7b5", "minmaj7b5", "dom7b5", "sus2", "sus4", "6", "min6" };

	/**
	 * MusicElement.getName uses these in its long form, after the Roman numeral, e.g. "V dominant
	 * 7th".
	 */
	static final String[] names = { "major", "minor", "augmented", "diminished", "dominant 7th", "major 7th",
			"minor 7th", "minor major 7th", "augmented 7th", "augmented major 7th", "diminished 7th",
			"half-diminished 7th", "minor major 7th flat 5", "dominant 7th flat 5", "suspended 2nd", "suspended 4th",
			"major 6th", "minor 6th" };
}
