package music.theory;

import java.io.Serializable;

/**
 * A chord within a scale: the interval of its root above the tonic and its chord type.
 */
public final class MusicElement implements Serializable
{
	private static final String[] ROMAN = { "I", "II", "III", "IV", "V", "VI", "VII" };

	public final Interval2 root;
	public final ChordType chordType;

	public MusicElement(Interval2 root, ChordType chordType)
	{
		this.root = root;
		this.chordType = chordType;
	}

	/**
	 * @param longForm true for the spoken form, e.g. "V dominant 7th"; false for the short form,
	 *            e.g. "V7" or "bIIIm"
	 */
	public String getName(boolean longForm)
	{
		String prefix = "";
		if (root.quality.ordinal() < IntervalQuality.MINOR.ordinal()
				|| root.quality == IntervalQuality.MINOR)
			prefix = "b";
		else if (root.quality.ordinal() > IntervalQuality.MAJOR.ordinal())
			prefix = "#";
		String roman = prefix + ROMAN[root.degree.ordinal() % 7];
		if (longForm)
			return roman + " " + chordType.getName();
		String symbol = chordType.getSymbol();
		if (symbol.equals("maj"))
			symbol = "";
		return roman + symbol.replace("min", "m").replace("aug", "+").replace("dom", "");
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof MusicElement))
			return false;
		MusicElement e = (MusicElement) o;
		return root.equals(e.root) && chordType.equals(e.chordType);
	}

	@Override
	public int hashCode()
	{
		return root.hashCode() * 31 + chordType.hashCode();
	}

	@Override
	public String toString()
	{
		return root.toSymbol(false) + "/" + chordType;
	}
}
