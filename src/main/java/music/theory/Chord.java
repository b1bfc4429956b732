package music.theory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A chord voicing: the interval of every tone above the chord root, the root included, from the
 * lowest tone to the highest.
 */
public final class Chord implements Serializable
{
	private static final Pattern SYMBOL = Pattern.compile("[+-]?[A-Za-z][0-9]+");

	public final ArrayList<Interval2> intervals;

	public Chord(ArrayList<Interval2> intervals)
	{
		this.intervals = intervals;
	}

	/**
	 * Parses the text written by getName(withDirection).
	 */
	public Chord(String name, boolean withDirection)
	{
		this.intervals = new ArrayList<>();
		Matcher m = SYMBOL.matcher(name);
		while (m.find())
			intervals.add(Interval2.parse(0, m.group()));
	}

	/**
	 * @param inversion number of times the lowest tone is moved an octave up to the top
	 */
	public Chord getInversion(int inversion)
	{
		ArrayList<Interval2> list = new ArrayList<>(intervals);
		for (int i = 0; i < inversion; i++)
			list.add(list.remove(0).moveSteps(1));
		return new Chord(list);
	}

	/**
	 * Spreads the chord (open position): the n-th tone from the bottom (1-based) is moved an
	 * octave up, or down if down is true, and the tones are sorted again from low to high.
	 */
	public Chord extended(int n, boolean down)
	{
		ArrayList<Interval2> list = new ArrayList<>(intervals);
		list.set(n - 1, list.get(n - 1).moveSteps(down ? -1 : 1));
		list.sort((a, b) -> Integer.compare(signedSemitones(a), signedSemitones(b)));
		return new Chord(list);
	}

	private static int signedSemitones(Interval2 interval)
	{
		return interval.direction == 2 ? -interval.getSemitones() : interval.getSemitones();
	}

	public List<Note> getNotes(Note root)
	{
		ArrayList<Note> notes = new ArrayList<>();
		for (Interval2 interval : intervals)
			notes.add(interval.getNoteAbove(root));
		return notes;
	}

	/**
	 * @return the interval symbols one after the other, e.g. "P1M3P5"
	 */
	public String getName(boolean withDirection)
	{
		StringBuilder sb = new StringBuilder();
		for (Interval2 interval : intervals)
			sb.append(interval.toSymbol(withDirection));
		return sb.toString();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Chord && intervals.equals(((Chord) o).intervals);
	}

	@Override
	public int hashCode()
	{
		return intervals.hashCode();
	}

	@Override
	public String toString()
	{
		return "Chord" + intervals;
	}
}
