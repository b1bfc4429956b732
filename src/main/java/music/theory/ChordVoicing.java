package music.theory;

import java.io.Serializable;

/**
 * A chord type as it is laid out on the staff: inversion 2 means open harmony (the middle tone
 * raised by an octave), repeats is the number of rotations of the lowest tone to the top
 * (the inversion), extended keeps the root in the bass of a four-tone chord while rotating.
 */
public final class ChordVoicing implements Serializable
{
	public final ChordType spec;
	public final int inversion;
	public final int repeats;
	public final boolean extended;

	public ChordVoicing(ChordType spec, int inversion, int repeats, boolean extended)
	{
		this.spec = spec;
		this.inversion = inversion;
		this.repeats = repeats;
		this.extended = extended;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof ChordVoicing))
			return false;
		ChordVoicing v = (ChordVoicing) o;
		return spec.equals(v.spec) && inversion == v.inversion && repeats == v.repeats && extended == v.extended;
	}

	@Override
	public int hashCode()
	{
		return spec.hashCode() + 31 * inversion + 7 * repeats + (extended ? 1 : 0);
	}

	@Override
	public String toString()
	{
		return "[" + spec + ", inversion=" + inversion + ", repeats=" + repeats + ", extended=" + extended + "]";
	}
}
