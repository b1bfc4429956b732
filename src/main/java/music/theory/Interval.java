package music.theory;

import com.calrilia.allevik.R;

/**
 * The degree (number) of an interval. The ordinal is the number of diatonic steps, so UNISON is 0
 * and the number shown to the user is ordinal + 1.
 */
public enum Interval
{
	UNISON, SECOND, THIRD, FOURTH, FIFTH, SIXTH, SEVENTH, OCTAVE, NINTH, TENTH, ELEVENTH, TWELFTH,
	THIRTEENTH, FOURTEENTH, FIFTEENTH,
	// the third octave, reached only by chord voicings moved by octaves (Interval2.step); unnamed
	SIXTEENTH, SEVENTEENTH, EIGHTEENTH, NINETEENTH, TWENTIETH, TWENTY_FIRST, TWENTY_SECOND;

	/**
	 * Name resources of the degrees up to FIFTEENTH, indexed by ordinal.
	 */
	public static final int[] NAME_RES_IDS = new int[] { R.string.interval_degree_1, R.string.interval_degree_2,
			R.string.interval_degree_3, R.string.interval_degree_4, R.string.interval_degree_5,
			R.string.interval_degree_6, R.string.interval_degree_7, R.string.interval_degree_8,
			R.string.interval_degree_9, R.string.interval_degree_10, R.string.interval_degree_11,
			R.string.interval_degree_12, R.string.interval_degree_13, R.string.interval_degree_14,
			R.string.interval_degree_15 };

	/**
	 * @return true for the degrees that take the qualities perfect, augmented and diminished
	 *         (unisons, fourths, fifths and their octaves)
	 */
	public boolean isPerfect()
	{
		int d = ordinal() % 7;
		return d == 0 || d == 3 || d == 4;
	}
}
