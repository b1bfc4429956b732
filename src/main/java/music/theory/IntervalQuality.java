package music.theory;

import com.calrilia.allevik.R;

/**
 * Declaration order matters. shift steps to neighbours by ordinal, and Interval2 indexes
 * longNameResIds by ordinal, so that array must keep the same order.
 */
public enum IntervalQuality
{
	QUADRUPLY_DIMINISHED(R.string.interval_quality_shortname_dddd, "g"),
	TRIPLY_DIMINISHED(R.string.interval_quality_shortname_ddd, "f"),
	DOUBLY_DIMINISHED(R.string.interval_quality_shortname_dd, "e"),
	DIMINISHED(R.string.interval_quality_shortname_d, "d"),
	MINOR(R.string.interval_quality_shortname_m, "m"),
	PERFECT(R.string.interval_quality_shortname_P, "P"),
	MAJOR(R.string.interval_quality_shortname_M, "M"),
	AUGMENTED(R.string.interval_quality_shortname_A, "A"),
	DOUBLY_AUGMENTED(R.string.interval_quality_shortname_AA, "E"),
	TRIPLY_AUGMENTED(R.string.interval_quality_shortname_AAA, "F"),
	QUADRUPLY_AUGMENTED(R.string.interval_quality_shortname_AAAA, "G");

	public final String shortName;
	/**
	 * string resource id of the short name
	 */
	public final int nameResId;

	public static final int[] longNameResIds = new int[] { R.string.interval_quality_dddd,
			R.string.interval_quality_ddd, R.string.interval_quality_dd, R.string.interval_quality_d,
			R.string.interval_quality_m, R.string.interval_quality_P, R.string.interval_quality_M,
			R.string.interval_quality_A, R.string.interval_quality_AA, R.string.interval_quality_AAA,
			R.string.interval_quality_AAAA };

	IntervalQuality(int nameResId, String shortName)
	{
		this.shortName = shortName;
		this.nameResId = nameResId;
	}

	/**
	 * shifts the quality by the given number of semitones.
	 *
	 * @param v     positive: wider, negative: narrower
	 * @param pAlt  flag if the quality belongs to a perfect degree
	 * @return the new quality
	 */
	public IntervalQuality shift(int v, boolean pAlt)
	{
		IntervalQuality ret = this;
		// Applies one semitone per pass, and v of 0 returns this unchanged. For example,
		// MINOR.shift(2, false) goes MINOR, MAJOR, AUGMENTED.
		for (int i = 0; i < Math.abs(v); ++i)
		{
			if (v > 0)
			{
				//perfect degrees: diminished -> perfect
				if (ret == DIMINISHED && pAlt)
				{
					ret = PERFECT;
				}
				//minor -> major
				else if (ret == MINOR)
				{
					ret = MAJOR;
				}
				//perfect -> augmented
				else if (ret == PERFECT)
				{
					ret = AUGMENTED;
				}
				else
				{
					// Widening QUADRUPLY_AUGMENTED indexes past the end of values() and throws
					// ArrayIndexOutOfBoundsException.
					ret = values()[ret.ordinal() + 1];
				}
			}
			else
			{
				//perfect degrees: augmented -> perfect
				if (ret == AUGMENTED && pAlt)
				{
					ret = PERFECT;
				}
				//major -> minor
				else if (ret == MAJOR)
				{
					ret = MINOR;
				}
				//perfect -> diminished
				else if (ret == PERFECT)
				{
					ret = DIMINISHED;
				}
				else
				{
					// Narrowing QUADRUPLY_DIMINISHED throws the same way.
					ret = values()[ret.ordinal() - 1];
				}
			}
		}
		return ret;
	}
}
