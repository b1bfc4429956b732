/*
 * Represents a musical interval as a degree, a quality and a direction code, and converts it to
 * and from text, semitone counts and concrete notes. parse and toSymbol read and write the same
 * short symbol form. fromDegree and getNoteAbove both rely on getSemitones: the first compares a
 * semitone count against the major or perfect form of the degree and shifts the quality by the
 * difference, and the second uses it to choose the accidental of the target note. step and
 * moveSteps move an interval by octaves, or invert it inside the first octave. All fields are
 * final, so every operation builds a new instance instead of changing one.
 */
package music.theory;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import app.allevik.theory.MusicUtils;
import text.StringUtils;
import arrays.ArrayUtils;

public final class Interval2 implements Serializable
{
	/**
	 * The constants in this first block are undirected (direction 3), so they compare unequal to
	 * parsed or constructed intervals that carry a direction, even when degree and quality match.
	 */
	public final static Interval2 PERFECT_UNISON = new Interval2(Interval.UNISON, IntervalQuality.PERFECT, 3);
	public final static Interval2 MINOR_SECOND = new Interval2(Interval.SECOND, IntervalQuality.MINOR, 3);
	public final static Interval2 MAJOR_SECOND = new Interval2(Interval.SECOND, IntervalQuality.MAJOR, 3);
	public final static Interval2 AUGMENTED_SECOND = new Interval2(Interval.SECOND, IntervalQuality.AUGMENTED, 3);
	public final static Interval2 DIMINISHED_THIRD = new Interval2(Interval.THIRD, IntervalQuality.DIMINISHED, 3);
	public final static Interval2 MINOR_THIRD = new Interval2(Interval.THIRD, IntervalQuality.MINOR, 3);
	public final static Interval2 MAJOR_THIRD = new Interval2(Interval.THIRD, IntervalQuality.MAJOR, 3);
	public final static Interval2 AUGMENTED_THIRD = new Interval2(Interval.THIRD, IntervalQuality.AUGMENTED, 3);
	public final static Interval2 DIMINISHED_FOURTH = new Interval2(Interval.FOURTH, IntervalQuality.DIMINISHED, 3);
	public final static Interval2 PERFECT_FOURTH = new Interval2(Interval.FOURTH, IntervalQuality.PERFECT, 3);
	public final static Interval2 AUGMENTED_FOURTH = new Interval2(Interval.FOURTH, IntervalQuality.AUGMENTED, 3);
	public final static Interval2 DIMINISHED_FIFTH = new Interval2(Interval.FIFTH, IntervalQuality.DIMINISHED, 3);
	public final static Interval2 PERFECT_FIFTH = new Interval2(Interval.FIFTH, IntervalQuality.PERFECT, 3);
	public final static Interval2 AUGMENTED_FIFTH = new Interval2(Interval.FIFTH, IntervalQuality.AUGMENTED, 3);
	public final static Interval2 DIMINISHED_SIXTH = new Interval2(Interval.SIXTH, IntervalQuality.DIMINISHED, 3);
	public final static Interval2 MINOR_SIXTH = new Interval2(Interval.SIXTH, IntervalQuality.MINOR, 3);
	public final static Interval2 MAJOR_SIXTH = new Interval2(Interval.SIXTH, IntervalQuality.MAJOR, 3);
	public final static Interval2 AUGMENTED_SIXTH = new Interval2(Interval.SIXTH, IntervalQuality.AUGMENTED, 3);
	public final static Interval2 DIMINISHED_SEVENTH = new Interval2(Interval.SEVENTH, IntervalQuality.DIMINISHED,
			3);
	public final static Interval2 MINOR_SEVENTH = new Interval2(Interval.SEVENTH, IntervalQuality.MINOR, 3);
	public final static Interval2 MAJOR_SEVENTH = new Interval2(Interval.SEVENTH, IntervalQuality.MAJOR, 3);
	public final static Interval2 AUGMENTED_SEVENTH = new Interval2(Interval.SEVENTH, IntervalQuality.AUGMENTED, 3);
	public final static Interval2 PERFECT_OCTAVE = new Interval2(Interval.OCTAVE, IntervalQuality.PERFECT, 3);
	public final static Interval2 MINOR_NINTH = new Interval2(Interval.NINTH, IntervalQuality.MINOR, 3);
	public final static Interval2 MAJOR_NINTH = new Interval2(Interval.NINTH, IntervalQuality.MAJOR, 3);
	public final static Interval2 MINOR_TENTH = new Interval2(Interval.TENTH, IntervalQuality.MINOR, 3);
	public final static Interval2 MAJOR_TENTH = new Interval2(Interval.TENTH, IntervalQuality.MAJOR, 3);
	public final static Interval2 PERFECT_ELEVENTH = new Interval2(Interval.ELEVENTH, IntervalQuality.PERFECT, 3);
	public final static Interval2 AUGMENTED_ELEVENTH = new Interval2(Interval.ELEVENTH, IntervalQuality.AUGMENTED,
			3);
	public final static Interval2 PERFECT_TWELFTH = new Interval2(Interval.TWELFTH, IntervalQuality.PERFECT, 3);
	public final static Interval2 MINOR_THIRTEENTH = new Interval2(Interval.THIRTEENTH, IntervalQuality.MINOR, 3);
	public final static Interval2 MAJOR_THIRTEENTH = new Interval2(Interval.THIRTEENTH, IntervalQuality.MAJOR, 3);
	public final static Interval2 MINOR_FOURTEENTH = new Interval2(Interval.FOURTEENTH, IntervalQuality.MINOR, 3);
	public final static Interval2 MAJOR_FOURTEENTH = new Interval2(Interval.FOURTEENTH, IntervalQuality.MAJOR, 3);
	public final static Interval2 PERFECT_FIFTEENTH = new Interval2(Interval.FIFTEENTH, IntervalQuality.PERFECT, 3);

	/**
	 * This block repeats some intervals with direction 1; because equals and hashCode include
	 * direction, MAJOR_SECOND and MAJOR_SECOND_ASC are different keys in a set or map.
	 */
	public final static Interval2 MAJOR_SECOND_ASC = new Interval2(Interval.SECOND, IntervalQuality.MAJOR, 1);
	public final static Interval2 MINOR_THIRD_ASC = new Interval2(Interval.THIRD, IntervalQuality.MINOR, 1);
	public final static Interval2 MAJOR_THIRD_ASC = new Interval2(Interval.THIRD, IntervalQuality.MAJOR, 1);
	public final static Interval2 PERFECT_FOURTH_ASC = new Interval2(Interval.FOURTH, IntervalQuality.PERFECT, 1);
	public final static Interval2 PERFECT_FIFTH_ASC = new Interval2(Interval.FIFTH, IntervalQuality.PERFECT, 1);
	public final static Interval2 MAJOR_SIXTH_ASC = new Interval2(Interval.SIXTH, IntervalQuality.MAJOR, 1);
	public final static Interval2 MINOR_NINTH_ASC = new Interval2(Interval.NINTH, IntervalQuality.MINOR, 1);
	public final static Interval2 MAJOR_NINTH_ASC = new Interval2(Interval.NINTH, IntervalQuality.MAJOR, 1);
	public final static Interval2 AUGMENTED_NINTH_ASC = new Interval2(Interval.NINTH, IntervalQuality.AUGMENTED, 1);
	public final static Interval2 DIMINISHED_ELEVENTH_ASC = new Interval2(Interval.ELEVENTH, IntervalQuality.DIMINISHED,
			1);
	public final static Interval2 PERFECT_ELEVENTH_ASC = new Interval2(Interval.ELEVENTH, IntervalQuality.PERFECT, 1);
	public final static Interval2 AUGMENTED_ELEVENTH_ASC = new Interval2(Interval.ELEVENTH, IntervalQuality.AUGMENTED,
			1);
	public final static Interval2 MINOR_THIRTEENTH_ASC = new Interval2(Interval.THIRTEENTH, IntervalQuality.MINOR, 1);
	public final static Interval2 MAJOR_THIRTEENTH_ASC = new Interval2(Interval.THIRTEENTH, IntervalQuality.MAJOR, 1);
	public final static Interval2 AUGMENTED_THIRTEENTH_ASC = new Interval2(Interval.THIRTEENTH,
			IntervalQuality.AUGMENTED, 1);

	public final Interval degree;
	public final IntervalQuality quality;
	/**
	 * 1: ascending, 2: descending, 3: without direction
	 */
	public final int direction;

	/**
	 * Stores the values as given without checking them; an impossible pairing such as a perfect
	 * third is only noticed later, when getSemitones throws.
	 */
	public Interval2(Interval degree, IntervalQuality quality, int direction)
	{
		this.degree = degree;
		this.quality = quality;
		this.direction = direction;
	}

	/**
	 * convert a short name to its interval.
	 * "m2": converted to interval minor2.<br>
	 * "P1": converted to interval unison<br>
	 * 
	 * @param direction the direction to use, 0 to take it from the prefix ("+": ascending, "-": descending,
	 *            none: without direction)
	 * @param interlalName short name, optionally prefixed by "+" or "-"
	 * @return the interval
	 */
	static public Interval2 parse(int direction, String interlalName)
	{
		// A leading sign is always skipped, but it sets the direction only when the caller passed
		// 0; for example parse(3, "+M3") yields an undirected major third.
		int idx = 0;
		if(interlalName.charAt(idx)=='+')
		{
			if(direction == 0)
			{
				direction = 1;
			}
			idx++;
		}
		else if(interlalName.charAt(idx)=='-')
		{
			if(direction == 0)
			{
				direction = 2;
			}
			idx++;
		}
		else
		{
			if(direction == 0)
			{
				direction = 3;
			}						
		}
		// The quality is the single character after the optional sign, and the rest is the 1-based
		// degree number: "-m3" called with 0 gives shortName "m", number 3 and direction 2. An
		// empty string throws from charAt, and a non-numeric rest throws NumberFormatException.
		String shortName = interlalName.substring(idx, idx+1);
		int number = Integer.parseInt(interlalName.substring(idx+1));

		IntervalQuality iq = null;
		// Matching is case-sensitive, which is what keeps "m" (minor) apart from "M" (major) and
		// "e" apart from "E".
		for (IntervalQuality i : IntervalQuality.values())
		{
			if (i.shortName.equals(shortName))
			{
				iq = i;
				break;
			}
		}
		if (iq == null)
		{
			throw new RuntimeException("convertToInterval " + interlalName);
		}
		// Degree number n selects Interval constant n-1, the inverse of the ordinal()+1 written by
		// toSymbol, so parse(0, x.toSymbol(true)) returns an interval equal to x. A number of 0 or
		// one past the last constant throws ArrayIndexOutOfBoundsException.
		return new Interval2(Interval.values()[number - 1], iq, direction);
	}

	/**
	 * Constructs the ascending interval of the given degree that spans the given number of semitones.
	 */
	static public Interval2 fromDegree(Interval degree, int semitones)
	{
		int s = semitones;
		//start with default quality
		IntervalQuality qu = degree.isPerfect() ? IntervalQuality.PERFECT : IntervalQuality.MAJOR;
		//how many semitones out of range?
		int diff = s - new Interval2(degree, qu, 1).getSemitones();
		// Example: THIRD with 3 semitones measures 4 in its major form, so diff is -1 and
		// shift(-1, false) turns MAJOR into MINOR. FOURTH with 6 semitones gives diff 1, and
		// PERFECT becomes AUGMENTED. The result is always ascending.
		qu = qu.shift(diff, degree.isPerfect());
		return new Interval2(degree, qu, 1);
	}

	/**
	 * e.g. "M6"
	 */
	public String getDisplayName(Context ctx)
	{
		// Direction is not shown; the quality text comes from a localized string resource and the
		// number is ordinal()+1.
		return String.valueOf(ctx.getString(quality.nameResId)) + (degree.ordinal() + 1);
	}

	/**
	 * Each pass calls step on the previous result, so once a step crosses the first octave and
	 * inverts the interval, later steps continue from the inverted direction. Zero returns a new
	 * equal instance rather than this.
	 */
	public Interval2 moveSteps(int numberOfSteps)
	{
		if (numberOfSteps == 0)
		{
			return new Interval2(degree, quality, direction);
		}
		else if (numberOfSteps < 0)
		{
			Interval2 ret = this;
			for (int i = 0; i < -numberOfSteps; ++i)
			{
				ret = ret.step(-1);
			}
			return ret;
		}
		else
		{
			Interval2 ret = this;
			for (int i = 0; i < numberOfSteps; ++i)
			{
				ret = ret.step(+1);
			}
			return ret;
		}
	}

	/**
	 * Moves the interval by one octave. Within the first octave a step towards the unison turns it into
	 * the inverted interval with the opposite direction.
	 * @param numberOfSemitones 1 or -1, other values are not implemented
	 */
	public Interval2 step(int numberOfSemitones)
	{
		// Only single steps are supported; moveSteps is the way to move several.
		if(numberOfSemitones!=1 && numberOfSemitones!=-1)
		{
			throw new RuntimeException("NOT IMPLEMENTED");
		}
		// initial interval
		final int degree0 = degree.ordinal();
		// && binds tighter than ||. Inside the first octave, a -1 step of a non-descending interval, or a +1
		// step of a descending interval, takes the inverting branch instead of adding an octave.
		if(degree0<7 && (direction == 2 && numberOfSemitones>0 || direction != 2 && numberOfSemitones<0))
		{
			// In the inverting branch, index 7 - degree0 is the complement within the octave:
			// index 2 (shown as 3) becomes index 5 (shown as 6), and unison index 0 becomes index
			// 7.
			Interval intv2 = Interval.values()[7 - degree.ordinal()];

			// inverted quality
			IntervalQuality q = null, qm = null;
			// Each quality maps to its mirror around the perfect and minor/major centre, so
			// inverting twice restores the original quality.
			switch (quality)
			{
			case QUADRUPLY_DIMINISHED:
				qm = IntervalQuality.QUADRUPLY_AUGMENTED;
				break;
			case TRIPLY_DIMINISHED:
				qm = IntervalQuality.TRIPLY_AUGMENTED;
				break;
			case DOUBLY_DIMINISHED:
				qm = IntervalQuality.DOUBLY_AUGMENTED;
				break;
			case DIMINISHED:
				qm = IntervalQuality.AUGMENTED;
				break;
			case MINOR:
				qm = IntervalQuality.MAJOR;
				break;
			case PERFECT:
				qm = IntervalQuality.PERFECT;
				break;
			case MAJOR:
				qm = IntervalQuality.MINOR;
				break;
			case AUGMENTED:
				qm = IntervalQuality.DIMINISHED;
				break;
			case DOUBLY_AUGMENTED:
				qm = IntervalQuality.DOUBLY_DIMINISHED;
				break;
			case TRIPLY_AUGMENTED:
				qm = IntervalQuality.TRIPLY_DIMINISHED;
				break;
			case QUADRUPLY_AUGMENTED:
				qm = IntervalQuality.QUADRUPLY_DIMINISHED;
				break;

			default:
				qm = null;
				break;
			}
			q = qm;
			// Direction flips between 1 and 2, and an undirected interval stays 3. Traced:
			// MAJOR_THIRD_ASC.step(-1) returns a descending minor interval at index 5, whose
			// toString is "m6desc".
			Interval2 ret = new Interval2(intv2, q, direction == 3 ? 3 : (direction == 1 ? 2 : 1));
			return ret;
		}
		// Outside the inverting case, r is +1 to widen and -1 to narrow, with the sign flipped for
		// descending intervals, and the degree moves by seven indices. Index 2 with r = 1 becomes
		// index 9, keeping quality and direction. An index outside the Interval constants throws
		// ArrayIndexOutOfBoundsException.
		final int r = numberOfSemitones * (direction == 2 ? -1 : 1);
		return new Interval2(Interval.values()[r * 7 + degree0], quality, direction);
	}

	/**
	 * @param bNote the first note on baseline of this interval.
	 * @return the final note above the base note to make this interval. Must be a valid note. Could be of
	 *         augmented/diminished (theoretical) accidental, e.g. Eisis if base note is "Ciss".
	 */
	public Note getNoteAbove(Note bNote)
	{
		//move from the base note `degree` steps until we arrive the correct scale degree
		//e.g. "G7" => degree = 6
		int steps = degree.ordinal();
		// For descending intervals the diatonic step count is negated, so the target note lies
		// below bNote despite the method name.
		final boolean reflect = direction == 2;
		if(reflect)
		{
			steps = -steps;
		}
		Note n = bNote.transposeDiatonic(steps);
		//reset the accidental to zero
		n = n.withAccidental(0);
		// now add the required number of accidentals
		int semitones = n.toMidi() - bNote.toMidi();
		// Flipping the sign makes the measured distance positive for descending intervals, so it
		// can be compared with getSemitones, which ignores direction.
		semitones = semitones * (reflect?-1:1);

		// numAcc is the correction still needed: if the natural target is 3 semitones away and the
		// interval needs 4, numAcc is 1. For descending intervals it is flipped back, because
		// raising a lower note shortens the distance: needing 3 with 4 measured gives -1, which
		// becomes 1.
		int numAcc = getSemitones() - semitones;
		numAcc = numAcc * (reflect?-1:1);
		if(numAcc!=0)
		{
			try
			{
				// An accidental is set only when a correction is needed, so a natural result keeps
				// the 0 from the reset above. An IllegalArgumentException from the conversion is
				// rethrown with the interval and base note in the message.
				n = n.withAccidental(MusicUtils.toScaleDegree(numAcc));
			}
			catch (IllegalArgumentException e)
			{
				throw new RuntimeException("Wrong accidental semitones (" + numAcc
						+ ") for " + this + ", firstNote=" + bNote);
			}
		}
		return n;
	}

	/**
	 * e.g. "+m2"
	 */
	public String toSymbol(boolean incUpDownSymbol)
	{
		// The output uses the syntax that parse reads; when incUpDownSymbol is false, or the
		// interval is undirected, no sign is added, so the result is "M3" rather than "+M3".
		String pref = "";
		if (incUpDownSymbol)
		{
			if (direction == 1)
			{
				pref = "+";
			}
			else if (direction == 2)
			{
				pref = "-";
			}
		}
		return pref + quality.shortName + (degree.ordinal() + 1);
	}

	public String getLocalizedName(Context ctx, Locale loc)
	{
		// Lowercasing under Locale.ENGLISH keeps the language comparison independent of the
		// default locale's case rules.
		String language = loc.getLanguage().toLowerCase(Locale.ENGLISH);
		boolean spanish = language.equals("es");
		String sDegree = ctx.getString(Interval.NAME_RES_IDS[degree.ordinal()]);
		// longNameResIds is indexed by quality ordinal, so its entries must stay in the same order
		// as the IntervalQuality constants.
		String sQuality = ctx.getString(IntervalQuality.longNameResIds[quality.ordinal()]);
		String s;
		// Spanish puts the degree name first and other languages put the quality first; both join
		// the two names with a space.
		if (spanish)
		{
			s = StringUtils.join(sDegree, " ", sQuality);
		}
		else
		{
			s = StringUtils.join(sQuality, " ", sDegree);
		}
		return s;
	}

	public String toString()
	{
		// Produces an unlocalized form such as "M3asc", "m6desc", or "P5" with no suffix for
		// undirected intervals; any direction other than 1 or 3 prints "desc".
		String s = quality.shortName + (degree.ordinal() + 1);
		if (direction != 3)
		{
			s += direction == 1 ? "asc" : "desc";
		}
		return s;
	}

	public boolean equals(Object o)
	{
		if (o instanceof Interval2)
		{
			Interval2 i = (Interval2) o;
			// The enum fields are compared with ==, which is exact because each enum constant
			// exists only once.
			if (this.quality == i.quality && this.degree == i.degree && this.direction == i.direction)
			{
				return true;
			}
		}
		return false;
	}

	public int hashCode()
	{
		// Integer.hashCode returns the value itself, so this is a plain sum of the two ordinals
		// and the direction hash. It uses the same three fields as equals, so equal intervals hash
		// alike, though distinct ones can collide.
		return Integer.valueOf(quality.ordinal()).hashCode()
				+ Integer.valueOf(degree.ordinal()).hashCode()
				+ Integer.valueOf(ArrayUtils.hash(direction)).hashCode();
	}

	/**
	 * @return number of semitones of the interval
	 */
	public int getSemitones()
	{
		// degree reduced to the first octave
		Interval iDeg = Interval.values()[degree.ordinal() % 7];
		int semitones;
		// The base sizes are those of the major or perfect form of each degree reduced to one
		// octave; the one remaining first-octave degree falls into the final else and gets 0.
		if (iDeg == Interval.SECOND)
			semitones = 2;
		else if (iDeg == Interval.THIRD)
			semitones = 4;
		else if (iDeg == Interval.FOURTH)
			semitones = 5;
		else if (iDeg == Interval.FIFTH)
			semitones = 7;
		else if (iDeg == Interval.SIXTH)
			semitones = 9;
		else if (iDeg == Interval.SEVENTH)
			semitones = 11;
		else
			semitones = 0;
		
		// Each full octave of a compound degree adds 12: index 9 reduces to a third, so a minor
		// interval at index 9 measures 4 + 12 - 1 = 15.
		int numOctaves = degree.ordinal()/7;
		semitones += 12*numOctaves;
		

		// Unison, fourth and fifth use the perfect scale, where diminished is one semitone below
		// perfect; MINOR and MAJOR reach the default branch and throw.
		if (iDeg == Interval.UNISON || iDeg == Interval.FOURTH || iDeg == Interval.FIFTH)
		{
			switch (quality)
			{
			case DOUBLY_DIMINISHED:
				semitones -= 2;
				break;

			case DIMINISHED:
				semitones--;
				break;

			case PERFECT:
				break;

			case DOUBLY_AUGMENTED:
				semitones += 2;
				break;

			case AUGMENTED:
				semitones++;
				break;

			case TRIPLY_AUGMENTED:
				semitones += 3;
				break;

			case QUADRUPLY_AUGMENTED:
				semitones += 4;
				break;

			case QUADRUPLY_DIMINISHED:
				semitones -= 4;
				break;

			case TRIPLY_DIMINISHED:
				semitones -= 3;
				break;

			default:
				throw new RuntimeException("wrong interval " + this.toString());
			}
		}
		else
		{
			// The other degrees use the major scale, where minor is one below major and diminished
			// two below, so a diminished seventh is 11 - 2 = 9; PERFECT throws here.
			switch (quality)
			{
			case QUADRUPLY_DIMINISHED:
				semitones -= 5;
				break;

			case TRIPLY_DIMINISHED:
				semitones -= 4;
				break;

			case DOUBLY_DIMINISHED:
				semitones -= 3;
				break;

			case DIMINISHED:
				semitones -= 2;
				break;

			case MINOR:
				semitones -= 1;
				break;

			case MAJOR:
				break;

			case QUADRUPLY_AUGMENTED:
				semitones += 4;
				break;

			case TRIPLY_AUGMENTED:
				semitones += 3;
				break;

			case DOUBLY_AUGMENTED:
				semitones += 2;
				break;

			case AUGMENTED:
				semitones += 1;
				break;

			default:
				throw new RuntimeException("wrong interval " + this.toString());
			}
		}
		// Strongly diminished short intervals can give a negative count; a quadruply diminished
		// unison gives -4.
		return semitones;
	}
}
