/*
 * Identifies a key signature by its mode, its sharp-or-flat family and the tonic's position in the
 * matching list of tonics. The constructor finds that position, and equals and hashCode compare
 * the three resulting fields. Within each list the position equals the number of sharps or flats
 * in the signature, from 0 up to 7.
 */
package music.theory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * combination of major/minor, sharps/flats and the number of accidentals of a key.
 */
public final class KeySignature implements Serializable
{
	public static final List MAJOR_SHARP_KEYS;
	public static final List MAJOR_FLAT_KEYS;
	public static final List MINOR_SHARP_KEYS;
	public static final List MINOR_FLAT_KEYS;
	/**
	 * true: major, false: minor
	 */
	public final boolean major;
	/**
	 * 6: sharps, 4: flats
	 */
	public final int	accidentalType;
	/**
	 * index of the key note in its key list
	 */
	public final int index;

	// only enharmonic simple tonics
	static
	{
		MINOR_FLAT_KEYS = Arrays.asList(
				Note.A,
				Note.D,
				Note.G,
				Note.C,
				Note.F,
				Note.BFLAT,
				Note.EFLAT,
				Note.AFLAT
				);
		MINOR_SHARP_KEYS = Arrays.asList(
				Note.A,
				Note.E,
				Note.B,
				Note.FSHARP,
				Note.CSHARP,
				Note.GSHARP,
				Note.DSHARP,
				Note.ASHARP
				);
		MAJOR_SHARP_KEYS = Arrays.asList(
				Note.C,
				Note.G,
				Note.D,
				Note.A,
				Note.E,
				Note.B,
				Note.FSHARP,
				Note.CSHARP
				);
		MAJOR_FLAT_KEYS = Arrays.asList(
				Note.C,
				Note.F,
				Note.BFLAT,
				Note.EFLAT,
				Note.AFLAT,
				Note.DFLAT,
				Note.GFLAT,
				Note.CFLAT
				);
	}

	/**
	 * The sharp list is searched first, so C major and A minor, which head both lists, always get
	 * accidentalType 6. A tonic found in neither list, such as a G sharp major tonic, throws a
	 * RuntimeException.
	 */
	public KeySignature(Scale sc, Note keyNote)
	{
		major = sc.isMajor();
		// accidental 5 is treated as 0
		keyNote = new Note(keyNote.letter, 1, keyNote.accidental == 5 ? 0 : keyNote.accidental);
		if (major)
		{
			int idx;
			idx = MAJOR_SHARP_KEYS.indexOf(keyNote);
			if (idx >= 0)
			{
				this.index = idx;
				accidentalType = 6;
			}
			else
			{
				idx = MAJOR_FLAT_KEYS.indexOf(keyNote);
				if (idx < 0)
				{
					throw new RuntimeException("keySig ctor " + keyNote.getFullName()
							+ (major ? " major" : " minor"));
				}
				this.index = idx;
				accidentalType = 4;
			}
		}
		else
		{
			int idx;
			idx = MINOR_SHARP_KEYS.indexOf(keyNote);
			if (idx >= 0)
			{
				this.index = idx;
				accidentalType = 6;
			}
			else
			{
				idx = MINOR_FLAT_KEYS.indexOf(keyNote);
				if (idx < 0)
				{
					throw new RuntimeException("keySig ctor " + keyNote.getFullName()
							+ (major ? " major" : " minor"));
				}
				this.index = idx;
				accidentalType = 4;
			}
		}
	}

	
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof KeySignature)
		{
			KeySignature keySignature = (KeySignature) o;
			if (major == keySignature.major &&
					accidentalType == keySignature.accidentalType && 
					index == keySignature.index)
			{
				return true;
			}
		}
		return false;
	}

	
	@Override
	public int hashCode()
	{
		// The fixed offsets keep the four families apart, and index stays below 8, so sums fall in
		// 1100–1107, 1200–1207, 2100–2107 or 2200–2207 and distinct signatures never share a hash.
		int sum = ((major?100:200) + (accidentalType == 6?1000:2000) + index);
		return Integer.valueOf(sum).hashCode();
	}
	

}
