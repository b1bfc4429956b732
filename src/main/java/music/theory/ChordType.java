package music.theory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A chord type: the intervals of its tones above the root, the root itself not included.
 * Types listed in ChordTable have a symbol and a name; others are named by their intervals.
 */
public final class ChordType implements Serializable
{
	public final List<Interval2> intervals;

	public ChordType(Interval2[] intervals)
	{
		this.intervals = new ArrayList<>(Arrays.asList(intervals));
	}

	/**
	 * @return e.g. "maj", "min7", "dom7"; the interval symbols for types not in ChordTable
	 */
	public String getSymbol()
	{
		int idx = ChordTable.all.indexOf(this);
		return idx >= 0 ? ChordTable.symbols[idx] : intervalSymbols();
	}

	/**
	 * @return e.g. "minor 7th"; the interval symbols for types not in ChordTable
	 */
	public String getName()
	{
		int idx = ChordTable.all.indexOf(this);
		return idx >= 0 ? ChordTable.names[idx] : intervalSymbols();
	}

	private String intervalSymbols()
	{
		StringBuilder sb = new StringBuilder();
		for (Interval2 interval : intervals)
			sb.append(interval.toSymbol(false));
		return sb.toString();
	}

	/**
	 * @return the chord in root position, the root included as unison, all intervals ascending
	 */
	public Chord getBase()
	{
		ArrayList<Interval2> list = new ArrayList<>();
		list.add(new Interval2(Interval.UNISON, IntervalQuality.PERFECT, 1));
		for (Interval2 interval : intervals)
			list.add(new Interval2(interval.degree, interval.quality, 1));
		return new Chord(list);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ChordType && intervals.equals(((ChordType) o).intervals);
	}

	@Override
	public int hashCode()
	{
		return intervals.hashCode();
	}

	@Override
	public String toString()
	{
		return "ChordType" + intervals;
	}
}
