package music.theory;

import arrays.ArrayUtils;
import text.StringUtils;
import app.allevik.theory.MusicUtils;
import app.ui.Ratio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A note is defined by its letter, octave, accidental and duration.
 * Letters run from 1 (C) to 7 (B). Accidentals run from 1 (quadruple flat) over 5 (natural)
 * to 9 (quadruple sharp); 0 means no accidental.
 */
public final class Note implements Serializable, Playable, Comparable
{
    /**
     * The pitch-class constants all sit in octave 1. fromMidiInKey reads only their letter and
     * accidental, so their octave never reaches a result.
     */
    public final static Note CFLAT = new Note(1, 1, 4);
    public final static Note C = new Note(1, 1, 0);
    public final static Note CSHARP = new Note(1, 1, 6);
    public final static Note DFLAT = new Note(2, 1, 4);
    public final static Note D = new Note(2, 1, 0);
    public final static Note DSHARP = new Note(2, 1, 6);
    public final static Note EFLAT = new Note(3, 1, 4);
    public final static Note E = new Note(3, 1, 0);
    public final static Note F = new Note(4, 1, 0);
    public final static Note FSHARP = new Note(4, 1, 6);
    public final static Note GFLAT = new Note(5, 1, 4);
    public final static Note G = new Note(5, 1, 0);
    public final static Note GSHARP = new Note(5, 1, 6);
    public final static Note AFLAT = new Note(6, 1, 4);
    public final static Note A = new Note(6, 1, 0);
    public final static Note ASHARP = new Note(6, 1, 6);
    public final static Note BFLAT = new Note(7, 1, 4);
    public final static Note B = new Note(7, 1, 0);

    public final static Note G2 = new Note(5, 2, 0);

    public final static Note G3 = new Note(5, 3, 0);

    public final static Note B3 = new Note(7, 3, 0);

    public final static Note C4 = new Note(1, 4, 0);

    public final static Note E4 = new Note(3, 4, 0);

    public final static Note B4 = new Note(7, 4, 0);

    public final int letter;
    public final int accidental;
    public final int octave;
    public final NoteDuration duration;

    /**
     * Uses a whole note as duration.
     */
    public Note(int letter, int octave, int accidental)
    {
        // Every factory and transform below builds through this constructor, so their results
        // always carry a whole-note duration, whatever the source note had.
        this(letter, octave, accidental, NoteDuration.WHOLE);
    }

    /**
     * Standard constructor.
     * @param duration The duration of the note.
     */
    public Note(int letter, int octave, int accidental, NoteDuration duration)
    {
        this.letter = letter;
        this.octave = octave;
        this.accidental = accidental;
        this.duration = duration;
    }

    /**
     * Converts the entries to notes, spelling black keys with sharps.
     */
    public static ArrayList fromMidiList(List absoluteIntervals)
    {
        // Each element must be a PitchClass. Passing 6 spells black keys with the letter below,
        // for example pitch 1 as letter 1.
        final ArrayList notes = new ArrayList();

        for (PitchClass pitchClass : (List<PitchClass>) absoluteIntervals)
            notes.add(Note.fromMidi(pitchClass.semitone, 6));

        return notes;
    }

    /**
     * Constructs a Note from a midi number.
     * @param semitones The integer representation of the pitch of the note.
     * @param accidentalType 6 (sharp) spells black keys with the letter below, anything else with the letter above.
     */
    public static Note fromMidi(int semitones, int accidentalType)
    {
        // A negative semitone count leaves a negative remainder, which matches no case and throws.
        final int pitch = semitones % 12;
        final int height;

        // Determine the letter based on whether it is a black key on the keyboard.

        if (accidentalType == 6)
        {
            switch (pitch)
            {
                case 0:
                case 1:
                    height = 1;
                    break;

                case 2:
                case 3:
                    height = 2;
                    break;

                case 4:
                    height = 3;
                    break;

                case 5:
                case 6:
                    height = 4;
                    break;

                case 7:
                case 8:
                    height = 5;
                    break;

                case 9:
                case 10:
                    height = 6;
                    break;

                case 11:
                    height = 7;
                    break;

                default:
                    throw new IllegalArgumentException(StringUtils.prefixed(pitch, "semitones="));
            }
        }

        else
        {
            switch (pitch)
            {
                case 0:
                    height = 1;
                    break;

                case 1:
                case 2:
                    height = 2;
                    break;

                case 3:
                case 4:
                    height = 3;
                    break;

                case 5:
                    height = 4;
                    break;

                case 6:
                case 7:
                    height = 5;
                    break;

                case 8:
                case 9:
                    height = 6;
                    break;

                case 10:
                case 11:
                    height = 7;
                    break;

                default:
                    throw new IllegalArgumentException(StringUtils.prefixed(pitch, "semitones="));
            }
        }

        // The accidental is whatever the key is relative to the letter.

        final int offset = MusicUtils.getMajorScaleOffset(height);
        int accidental;

        try
        {
            accidental = MusicUtils.toScaleDegree(pitch - offset);
        }

        catch (IllegalArgumentException e)
        {
            throw new RuntimeException(new StringBuilder("noteHeight=").append(
                                                        height == 1 ? "C" :
                                                        height == 2 ? "D" :
                                                        height == 3 ? "E" :
                                                        height == 4 ? "F" :
                                                        height == 5 ? "G" :
                                                        height == 6 ? "A" :
                                                        height == 7 ? "B" : "null").append(
                                    ", semitones=").append(pitch).toString());
        }

        // The octave follows midi numbering: 60 / 12 - 1 = 4 and 59 / 12 - 1 = 3, the same rule
        // toMidi reverses.
        return new Note(height, (semitones / 12) - 1, accidental);
    }

    /**
     * Converts semitones to notes with a fixed spelling of the black keys.
     * @param semitones The midi key number of the absolute pitch, where one unit is a semitone.
     * @param major True to spell black keys with flats, false to spell them with sharps (except B flat).
     */
    public static Note fromMidiInKey(int semitones, boolean major)
    {
        // The major table still spells pitch 6 as F sharp. The minor table still spells pitch 10
        // as B flat.
        final Note[] cMajor = { C, DFLAT, D, EFLAT, E, F, FSHARP, G, AFLAT, A, BFLAT, B };
        final Note[] aMinor = { C, CSHARP, D, DSHARP, E, F, FSHARP, G, GSHARP, A, BFLAT, B };
        final Note[] sequence = major ? cMajor : aMinor;
        // semitones must not be negative. A negative remainder would index outside the table.
        final int xNote = semitones % 12;
        final int xOctave = semitones / 12 - 1;

        // Take letter and accidental from the sequence, in the requested octave.

        return new Note(sequence[xNote].letter, xOctave, sequence[xNote].accidental);
    }

    /**
     * Parses a string like "C4", "Eb4" or "F##3": letter, accidental, one octave digit.
     */
    public static Note parse(String spelling)
    {
        // An empty string throws here. Only the first character selects the letter.
        final String name = spelling.substring(0, 1);
        final int height;

        if (name.equals("C"))
            height = 1;
        else if (name.equals("D"))
            height = 2;
        else if (name.equals("E"))
            height = 3;
        else if (name.equals("F"))
            height = 4;
        else if (name.equals("G"))
            height = 5;
        else if (name.equals("A"))
            height = 6;
        else if (name.equals("B"))
            height = 7;
        else
            throw new IllegalArgumentException("No enum constant com.calrilia.musiclib.MNoteHeight.".concat(name));

        final String accidentalSpelling = StringUtils.cut(spelling, 1, 1);
        int accidental = 0;

        // No accidental text leaves 0 (no accidental), which differs from "n" (5). equals
        // therefore tells "C4" and "Cn4" apart.
        if (accidentalSpelling.length() != 0)
        {
            switch (accidentalSpelling)
            {
                case "#": accidental = 6; break;
                case "b": accidental = 4; break;
                case "n": accidental = 5; break;
                case "##": accidental = 7; break;
                case "bb": accidental = 3; break;
                case "###": accidental = 8; break;
                case "bbb": accidental = 2; break;
                case "####": accidental = 9; break;
                case "bbbb": accidental = 1; break;
                default: throw new RuntimeException();
            }
        }

        // Only the last character is read as the octave, so only single-digit octaves parse.
        return new Note(height,
                Character.getNumericValue(spelling.charAt(spelling.length() - 1)),
                accidental);
    }

    @Override
    public final Ratio toFraction()
    {
        return duration.toFraction();
    }

    /**
     * Compares letter and octave, ignoring accidentals.
     * @return 1 if the given note is higher, -1 if it is lower, 0 if both are equal.
     */
    public final int comparePitch(Note note)
    {
        // Copies with accidental 0 make toMidi add no accidental offset, so only letter and octave
        // count. Duration is ignored.
        final Note thisNote = new Note(letter, octave, 0);
        final Note thatNote = new Note(note.letter, note.octave, 0);
        final int thisHeight = thisNote.toMidi();
        final int thatHeight = thatNote.toMidi();

        if (thisHeight == thatHeight)
            return 0;

        // The sign runs opposite to compareTo: 1 means the given note is higher.
        if (thisHeight < thatHeight)
            return 1;

        return -1;
    }

    /**
     * Orders by pitch; notes with the same pitch are ordered by their letter and octave,
     * so C sharp comes before D flat.
     */
    @Override
    public final int compareTo(Object note)
    {
        final Note thatn = (Note)note;
        // Duration plays no part in the ordering.
        final int thisaddr = this.toMidi();
        final int thataddr = thatn.toMidi();

        if (thisaddr < thataddr)
            return -1;

        if (thisaddr > thataddr)
            return 1;

        // Same pitch: compare the notes taken as naturals.

        final Note scale1 = this.withAccidental(5);
        final Note scale2 = thatn.withAccidental(5);
        final int sadd1 = scale1.toMidi();
        final int sadd2 = scale2.toMidi();

        // C sharp and D flat share one midi number. Their naturals, C and D, differ, which puts C
        // sharp first. 0 results only for the same letter and octave.
        if (sadd1 < sadd2)
            return -1;

        if (sadd1 > sadd2)
            return 1;

        return 0;
    }

    /**
     * Compares the values of the objects.
     */
    @Override
    public final boolean equals(Object object)
    {
        if (object instanceof Note)
        {
            final Note note = (Note)object;

            // Every field takes part, including duration, so equal pitch with a different spelling
            // or length is unequal.
            return note.accidental == accidental &&
                   note.letter == letter &&
                   note.octave == octave &&
                   note.duration.equals(duration);
        }

        return false;
    }

    /**
     * @return The midi number of the note.
     */
    public final int toMidi()
    {
        // The octave counts from midi -1, so octave 4 starts at (4 + 1) * 12 = 60.
        final int midiNote = (octave + 1) * 12 + MusicUtils.getMajorScaleOffset(letter);

        // Accidental 0 adds nothing, so no accidental and a natural give the same pitch as long as
        // natural maps to no offset.
        return accidental == 0 ? midiNote : midiNote + MusicUtils.toSemitoneOffset(accidental);
    }

    /**
     * Returns this note with another accidental.
     */
    public final Note withAccidental(int accidental)
    {
        // The copy drops this note's duration and carries a whole note instead.
        return new Note(letter, octave, accidental);
    }

    @Override
    public NoteDuration getDuration()
    {
        return duration;
    }

    /**
     * Gets the letter, accidental symbol and octave.
     */
    public final String getName()
    {
        String name = MusicUtils.getNoteLetter(letter);
        final String symbol

                // Don't put a natural sign on the name.

                = accidental != 0 && accidental != 5 ? MusicUtils.getAccidentalSymbol(accidental) : "";

        name = name.concat(symbol);

        return StringUtils.toBuilder(name).append(octave).toString();
    }

    @Override
    public final int hashCode()
    {
        // The hash uses the same four fields as equals, so equal notes hash alike. The scaled
        // terms only spread values; overlaps are allowed.
        final int workingHash = (accidental == 0 ? 0 : ArrayUtils.toIndex(accidental)) +
                              (ArrayUtils.toIndex(letter) * 10) +
                              (octave * 100) +
                              (duration.hashCode() * 1000 % 10000);

        return Integer.valueOf(workingHash).hashCode();
    }

    /**
     * Computes the note a diatonic intervalNumber away, keeping the accidental.
     */
    public final Note transposeDiatonic(int intervalNumber)
    {
        final int numLetters = ArrayUtils.scaleOffsets(7).length;
        // Counts letters from octave 0 so that a diatonic step is plain addition across octave
        // borders.
        final int octaveLetter = ArrayUtils.toIndex(letter) + octave * numLetters;
        final int absoluteNumber = octaveLetter + intervalNumber;
        final int letteredNumber, intervalOctave;

        // Java's % and / round toward zero, so negative positions need floor rounding. For -1: (-1
        // % 7 + 7) % 7 = 6 and floor(-1 / 7) = -1, the last letter one octave down.
        if (absoluteNumber < 0)
        {
            letteredNumber = ArrayUtils.scaleOffsets(7)[(absoluteNumber % numLetters + numLetters) % numLetters];
            intervalOctave = (int)Math.floor((float)absoluteNumber / (float)numLetters);
        }

        else
        {
            letteredNumber = ArrayUtils.scaleOffsets(7)[absoluteNumber % numLetters];
            intervalOctave = absoluteNumber / numLetters;
        }

        // The accidental is kept as it is, so the result can change interval quality. The duration
        // becomes a whole note.
        return new Note(letteredNumber, intervalOctave, accidental);
    }

    /**
     * This note moved by the given number of octaves.
     */
    public final Note shiftOctave(int octaveOffset)
    {
        return new Note(letter, octave + octaveOffset, accidental);
    }

    /**
     * Returns the note name without an octave.
     * Default spelling used is CDEFGAB.
     */
    public final String getPitchClassName()
    {
        final String[] spelling = spell(null);

        return spelling[0] + spelling[1];
    }

    /**
     * Returns the note name with an octave.
     * Default spelling used is CDEFGAB.
     */
    public final String getFullName()
    {
        final String[] spelling = spell(null);

        return spelling[0] + spelling[1] + spelling[2];
    }

    /**
     * @param strings The letter names to use; CDEFGAB if null.
     * @return An array length 3 {letter, accidental, octave}.
     */
    public final String[] spell(NoteNames strings)
    {
        if (strings == null)
            strings = NoteNames.CDEFGAB;

        final String[] array = new String[3];

        final boolean spellHB = strings == NoteNames.CDEFGAH;
        // With H names, letter 7 with a flat is written as the plain letter B and no symbol.
        final boolean isHB = this.letter == 7 && this.accidental == 4;

        if (spellHB && isHB)
        {
            array[0] = "B";
            array[1] = "";
        }

        else
        {
            /* Note letter */

            if (this.letter == 0)
                throw new NullPointerException();

            array[0] = (String)strings.names.get(ArrayUtils.toIndex(this.letter));

            /* Note accidental */

            String symbol = "";

            if (accidental != 0)
            {
                // Accidental values that no case matches are written with no symbol.
                switch (ArrayUtils.toIndex(accidental))
                {
                    case 2:
                        symbol = "bb";
                        break;

                    case 3:
                        symbol = "b";
                        break;

                    case 5:
                        symbol = "#";
                        break;

                    case 6:
                        symbol = "##";
                        break;

                    default:
                        break;
                }
            }

            array[1] = symbol;
        }

        /* Note octave */

        array[2] = String.valueOf(octave);

        /* Return */

        return array;
    }

    /**
     * Produces a string like C4 or C4SHARP.
     */
    @Override
    public final String toString()
    {
        String str = StringUtils.toBuilder(MusicUtils.getNoteLetter(letter)).append(octave).toString();

        if (accidental != 0)
        {
            final String name;

            // Values outside 1 to 9 throw. Accidental 0 never reaches here and adds no suffix.
            switch (accidental)
            {
                case 1: name = "QUADRUPLE_FLAT"; break;
                case 2: name = "TRIPPLE_FLAT"; break;
                case 3: name = "DOUBLE_FLAT"; break;
                case 4: name = "FLAT"; break;
                case 5: name = "NATURAL"; break;
                case 6: name = "SHARP"; break;
                case 7: name = "DOUBLE_SHARP"; break;
                case 8: name = "TRIPPLE_SHARP"; break;
                case 9: name = "QUADRUPLE_SHARP"; break;
                default: throw new NullPointerException();
            }

            str = StringUtils.toBuilder(str).append(name).toString();
        }

        return str;
    }
}
