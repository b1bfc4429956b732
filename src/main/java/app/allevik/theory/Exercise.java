/*
 * Abstract base for the items of an exercise: each subclass supplies its notes relative to a key,
 * a label and a compact code string. The static parse builds the matching subclass from such a
 * string by switching on the exercise's type. getSpan, describe and describeWith are built only on
 * the abstract getNotes and toLabel, so they work for every subclass without overriding. Items are
 * Serializable, so subclass fields must be serializable or transient.
 */
package app.allevik.theory;

import static app.exercise2.ExerciseType.*;

import android.content.Context;

import arrays.ArrayUtils;
import arrays.IntArrays;
import display.DisplayUtils;
import app.exercise2.ExerciseType;
import app.exercise2.Question;
import app.proxy.ContextUtils;

import music.theory.ChordType;
import music.theory.ChordVoicing;
import music.theory.Clef;
import music.theory.IntPair;
import music.theory.Interval2;
import music.theory.MusicElement;
import music.theory.IntervalStack;
import music.theory.Note;
import music.theory.NoteDuration;
import music.theory.Rest;

import piano.BlackKeyBitmapCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Exercise implements Serializable {

  public abstract int getOffset();

  /**
   * No subtitle by default: the base returns null for any subclass that does not override this.
   */
  public String getSubtitle(Context ctx, app.exercise2.Exercise ex) {
    return null;
  }

  /**
   * By default the question is ignored and the result is the same as describe, the label at offset
   * 0.
   */
  public String describeWith(Context ctx, app.exercise2.Exercise ex, Question question) {
    return describe(ctx, ex);
  }

  // Largest distance in semitones above (upward) or below the reference note.
  public int getSpan(app.exercise2.Exercise ex, boolean upward) {
    // C4 is only a reference, since each offset is a MIDI difference from it. low and high start
    // at 0, so the reference bounds both sides: notes at -3, 0 and +7 give 7 upward and 3
    // downward.
    Note key = Note.C4;
    int low = 0;
    int high = 0;
    for (Note e : getNotes(key, ex)) {
      int offset = e.toMidi() - key.toMidi();
      if (offset > high)
        high = offset;
      else if (offset < low)
        low = offset;
    }
    return upward ? high : -low;
  }

  public String describe(Context ctx, app.exercise2.Exercise ex) {
    return toLabel(ctx, ex, 0);
  }

  public abstract String toLabel(Context ctx, final app.exercise2.Exercise ex, int offset);

  public abstract List<Note> getNotes(Note key, app.exercise2.Exercise ex);

  public abstract String toCode();

  /**
   * Integer.parseInt and Integer.valueOf throw NumberFormatException on malformed numbers, and a
   * type not listed here throws RuntimeException.
   */
  public static final Exercise parse(String value, app.exercise2.Exercise ex) {
    ExerciseType type = ex.type;
    if (type == INTERVALS || type == SING_INTERVAL)
      return new Interval(Integer.parseInt(value));
    else if (type == CHORDS || type == CHORD_INVERSIONS)
      return Chord.parse(value);
    else if (type == SCALES)
      return Scale.parse(value);
    else if (type == MELODIES)
      return new Melody(IntArrays.parseInts(value));
    else if (type == CHORD_PROGRESSIONS) {
      // A '/' anywhere selects three ';' sections: scale halftones, then chords parsed by
      // BlackKeyBitmapCache.parseChord, then chords built as music.theory.Chord.
      if (value.contains("/")) {
        String[] parts = value.split(";");
        int[] halftones = IntArrays.parseInts(parts[0]);
        music.theory.Scale scale = new music.theory.Scale(ContextUtils.toIntervals(halftones));

        ArrayList<MusicElement> calcPos = new ArrayList<>();
        String[] arr = parts[1].split(",");
        for (String val : arr) {
          calcPos.add(BlackKeyBitmapCache.parseChord(val));
        }

        ArrayList<music.theory.Chord> symPos = new ArrayList<>();
        arr = parts[2].split(",");
        for (String val : arr) {
          symPos.add(new music.theory.Chord(val, true));
        }

        ChordProgression res = new ChordProgression();
        res.chordsInRootPos = new ArrayList<>();
        res.baseScale = scale;
        res.chordsInRootPos = calcPos;
        res.chordsInCalcPos = symPos;
        return res;
      } else {
        // Without '/', the value is a scale code and a comma list of degrees, so "<scale>;1,4,5"
        // yields [1, 4, 5]. A missing second section throws ArrayIndexOutOfBoundsException.
        String[] parts = value.split(";");
        DegreeProgression res = new DegreeProgression();
        res.scale = Scale.parse(parts[0]);

        ArrayList<Integer> degrees = new ArrayList<>();
        String[] arr = parts[1].split(",");
        for (String val : arr) {
          degrees.add(Integer.valueOf(val));
        }
        res.degrees = degrees;
        return res;
      }
    } else if (type == SOLFEGE_NOTE) {
      return SolfegeNote.parse(value);
    } else if (type == SOLFEGE_MELODY) {
      String[] arr = value.split(",");

      ArrayList<SolfegeNote> notes = new ArrayList<>();
      for (String val : arr) {
        notes.add(SolfegeNote.parse(val));
      }
      return new SolfegeSequence(notes);
    } else if (type == RHYTHM_DICTATION) {
      // For "3/4T..." beatsPerBar is "3", beatUnit is the text between the slash and the first 'T'
      // ("4"), and everything after that 'T' is the token list.
      String beatsPerBar = value.substring(0, value.indexOf("/"));
      String beatUnit = value.substring(beatsPerBar.length() + 1, value.indexOf("T"));
      String melodyStr = value.substring(value.indexOf("T") + 1, value.length());

      IntPair timeSig = new IntPair(Integer.valueOf(beatsPerBar), Integer.valueOf(beatUnit));
      IntervalStack is = new IntervalStack(timeSig);

      String[] arr2 = melodyStr.split(",");
      for (String s : arr2) {
        // A leading 'n' makes a note and any other first character makes a rest. Every note gets
        // the same constructor arguments, so only durations differ.
        NoteDuration d = NoteDuration.parse(s.substring(1));
        if (s.charAt(0) == 'n') {
          is.addInterval(new Note(6, 4, 5, d));
        } else {
          is.addInterval(new Rest(d));
        }
      }
      return new BarExercise(is);
    } else if (type == TONAL_MELODIES) {
      String[] arrOuter = value.split(";");
      boolean major = arrOuter[0].equals("1");
      String[] arr = arrOuter[1].split(",");
      ArrayList<TonalNoteWithOctave> notes = new ArrayList<>();
      for (String val : arr) {
        // Tokens are sliced by position: first character degree, last two accidental, the middle
        // octave, so "3+0-1" gives "3", "+0" and "-1". This matches TonalNoteWithOctave.toCode
        // when both degree and accidental magnitude are one digit.
        int degree = DisplayUtils.parseValue(val.substring(0, 1));
        int accidental = DisplayUtils.parseValue(val.substring(val.length() - 2, val.length()));
        int octave = DisplayUtils.parseValue(val.substring(1, val.length() - 2));
        notes.add(new TonalNoteWithOctave(degree, octave, accidental));
      }
      return new OctaveMelody(notes, major);
    } else if (type == THEORY_INTERVAL_NUMBERS_IDENT) {
      return OctaveInterval.parse(value);
    } else if (type == THEORY_INTERVALS_IDENT) {
      return OctaveInterval.parse(value);
    } else if (type == THEORY_CHORDS_IDENT) {
      // Chord items are written as "clef;note;intervals[;inversion;repeats]".
      String[] parts = value.split(";", 3);
      Clef clef = Clef.parse(parts[0]);
      Note note = Note.parse(parts[1]);
      // The split limit of 3 left the intervals plus any inversion and position fields together in
      // parts[2], and this split separates them.
      String[] arr = parts[2].split(";");
      Interval2[] ints = IntArrays.parseIntervals(arr[0]);
      ChordVoicing chord;
      // With only intervals the voicing gets fixed arguments 1, 0 and false. Otherwise the
      // inversion index goes through ArrayUtils.getTable(2), and a missing third field throws
      // ArrayIndexOutOfBoundsException.
      if (arr.length == 1) {
        chord = new ChordVoicing(new ChordType(ints), 1, 0, false);
      } else {
        int inversion = ArrayUtils.getTable(2)[Integer.valueOf(arr[1])];
        int pos = Integer.valueOf(arr[2]);
        chord = new ChordVoicing(new ChordType(ints), inversion, pos, false);
      }
      return new ChordStep(clef, chord, note);
    } else if (type == THEORY_SCALES_IDENT) {
      String[] parts = value.split(";");
      Clef clef = Clef.parse(parts[0]);
      Note note = Note.parse(parts[1]);
      Interval2[] arr = IntArrays.parseIntervals(parts[2]);
      return new SpecialChord(clef, new music.theory.Scale(arr), note);
    } else {
      throw new RuntimeException("Unknown trainig type: " + type);
    }
  }
}
