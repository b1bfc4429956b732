package music.theory;

import android.content.Context;

import app.util2.AnalyticsTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public final class Scale implements Serializable
{
	public final Interval2[] intervals;

	/**
	 * Standard constructor.
	 * @param relative The intervals relative to the tonic of the scale.
	 */
	public Scale(Interval2[] relative)
	{
		// Builds new Interval2 objects from each degree and quality, so the caller's array and
		// interval objects are not kept.
		this.intervals = new Interval2[relative.length];

		for (int i = 0; i < relative.length; i++)
			intervals[i] = new Interval2(relative[i].degree, relative[i].quality, 1);
	}

	/**
	 * Equal when all intervals are equal.
	 */
	@Override
	public final boolean equals(Object object)
	{
		if (object instanceof Scale)
		{
			final Interval2[] arr = ((Scale)object).intervals;

			// Order counts: the same intervals in another order are unequal.
			if (intervals.length == arr.length)
			{
				for (int i = 0; i < intervals.length; i++)
					if (!intervals[i].equals(arr[i])) return false;

				return true;
			}

			return false;
		}

		return false;
	}

	@Override
	public final int hashCode()
	{
		int workingHash = 0;

		// The sum of semitones ignores order, but equal scales still get equal sums, which is all
		// that hashing requires.
		for (Interval2 interval : intervals)
			workingHash += interval.getSemitones();

		return Integer.valueOf(workingHash).hashCode();
	}

	@Override
	public final String toString()
	{
		return "MScale{intervals=" + Arrays.toString(intervals) + '}';
	}

	/**
	 * @return The localized name of this scale; unknown scales are reported.
	 */
	public final String getName(Context context)
	{
		// The lookup is keyed by scale, so it relies on equals and hashCode above.
		Integer id = ScaleTable.scaleNames.get(this);

		if (id == null)
		{
			AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
			tracker.reportException(new Exception("Unknown scale"));
			return toString();
		}

		return context.getString(id);
	}

	/**
	 * @return A list including the tonic, representing a scale.
	 */
	public final ArrayList notesFrom(Note tonic)
	{
		// The list holds the tonic plus one note per interval, intervals.length + 1 entries in
		// all.
		final ArrayList notes = new ArrayList();

		//noinspection unchecked
		notes.add(tonic);

		for (Interval2 relativeInterval : intervals)
		{
			//noinspection unchecked
			notes.add(relativeInterval.getNoteAbove(tonic));
		}

		return notes;
	}

	/**
	 * @return the accidental type that spells black keys in this scale's keys: 4 (flats) for
	 *         major, 6 (sharps) for minor, see Note.fromMidi
	 */
	public final int getOffset()
	{
		return isMajor() ? 4 : 6;
	}

	/**
	 * @return False for minor, or true for major scale, decided by the first major or minor third.
	 */
	public final boolean isMajor()
	{
		// The first third that is major or minor decides. A scale with no such third throws.
		for (Interval2 interval : intervals)
			if (interval.degree == Interval.THIRD)
			{
				if (interval.quality == IntervalQuality.MAJOR)
					return true;

				if (interval.quality == IntervalQuality.MINOR)
					return false;
			}

		throw new RuntimeException("scale major/minor");
	}
}
