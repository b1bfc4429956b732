package music.theory;

import com.calrilia.allevik.R;

/**
 * A clef: its shape (1 = G, 2 = F, 3 = C), the staff line it sits on (1 = bottom line, 5 = top
 * line), its octave shift (-2..2) and the note on the middle staff line.
 */
public enum Clef
{
	TREBLE(1, 2, 0, new Note(7, 4, 0), R.string.clef_treble),
	BASS(2, 4, 0, new Note(2, 3, 0), R.string.clef_bass),
	ALTO(3, 3, 0, new Note(1, 4, 0), R.string.clef_alto),
	TENOR(3, 4, 0, new Note(6, 3, 0), R.string.clef_tenor),
	SOPRANO(3, 1, 0, new Note(5, 4, 0), R.string.clef_soprano),
	MEZZO_SOPRANO(3, 2, 0, new Note(3, 4, 0), R.string.clef_mezzo_soprano),
	BARITONE_C(3, 5, 0, new Note(4, 3, 0), R.string.clef_baritone_c),
	BARITONE_F(2, 3, 0, new Note(4, 3, 0), R.string.clef_baritone_f),
	FRENCH_VIOLIN(1, 1, 0, new Note(2, 5, 0), R.string.clef_french_violin),
	SUBBASS(2, 5, 0, new Note(7, 2, 0), R.string.clef_subbass),
	TREBLE_8va(1, 2, 1, new Note(7, 5, 0), R.string.clef_treble_8va),
	TREBLE_8vb(1, 2, -1, new Note(7, 3, 0), R.string.clef_treble_8vb),
	TREBLE_15ma(1, 2, 2, new Note(7, 6, 0), R.string.clef_treble_15ma),
	TREBLE_15mb(1, 2, -2, new Note(7, 2, 0), R.string.clef_treble_15mb);

	public final int shape;
	public final float lineOffset;
	public final int octaveShift;
	public final int nameRes;
	private final Note middleLineNote;

	Clef(int shape, int line, int octaveShift, Note middleLineNote, int nameRes)
	{
		this.shape = shape;
		this.lineOffset = line;
		this.octaveShift = octaveShift;
		this.middleLineNote = middleLineNote;
		this.nameRes = nameRes;
	}

	/**
	 * @return the note on the middle line of the staff
	 */
	public Note getBaseNote()
	{
		return middleLineNote;
	}

	/**
	 * @return the note on the clef's own line: G4, F3 or C4, moved by the octave shift
	 */
	public Note referenceNote()
	{
		return shape == 1 ? new Note(5, 4 + octaveShift, 0) : shape == 2 ? new Note(4, 3 + octaveShift, 0) : new Note(1, 4 + octaveShift, 0);
	}

	/**
	 * @return the key stored in exercise parameters, see fromKey
	 */
	public String getKey()
	{
		return name();
	}

	public static Clef fromKey(String key)
	{
		return valueOf(key);
	}

	/**
	 * @return the number stored in answer codes, see parse
	 */
	public int getOffset()
	{
		return ordinal();
	}

	public static Clef parse(String offset)
	{
		return values()[Integer.parseInt(offset)];
	}
}
