/*
 * One note of a tonal melody, stored as degree, octave shift and accidental, and turned into a
 * pitch only when getNotes is given a key. fromScale derives such notes by comparing a scale with
 * the major scale. toCode writes the per-note form that Exercise.parse reads for tonal melodies.
 */
package app.allevik.theory;

import android.content.Context;

import app.proxy.ContextUtils;
import text.StringUtils;

import music.theory.Interval2;
import music.theory.Interval;
import music.theory.IntervalQuality;
import music.theory.Note;

import java.util.ArrayList;
import java.util.List;

public final class TonalNoteWithOctave extends Exercise {

  // 1-based scale degree
  public final int degree;

  public final int octave;

  // number of sharps (> 0) or flats (< 0)
  public final int accidental;

  public TonalNoteWithOctave(int degree, int octave, int accidental) {
    super();
    this.degree = degree;
    this.octave = octave;
    this.accidental = accidental;
  }

  /**
   * Degree 1 is the tonic with no accidental. Each later degree i+1 takes the semitone difference
   * between the scale's i-th interval and the major scale's, so an interval one semitone smaller
   * gives -1.
   */
  public static ArrayList<TonalNoteWithOctave> fromScale(int octave, Scale scale) {
    Interval2[] cMajor = ContextUtils.toIntervals(Scales.majorScale.halftones);
    Interval2[] cKey = ContextUtils.toIntervals(scale.halftones);
    ArrayList<TonalNoteWithOctave> res = new ArrayList<>();
    res.add(new TonalNoteWithOctave(1, octave, 0)); // tonic
    for (int i = 1, s = cKey.length; i <= s; i++) {
      int halftones = cKey[i - 1].getSemitones() - cMajor[i - 1].getSemitones(); // e.g. -1 for minor
      res.add(new TonalNoteWithOctave(i + 1, octave, halftones));
    }
    return res;
  }

  @Override public final int getOffset() {
    return 0;
  }

  @Override public final boolean equals(Object o) {
    if (o instanceof TonalNoteWithOctave) {
      TonalNoteWithOctave e = (TonalNoteWithOctave) o;
      return e.degree == degree && e.octave == octave && e.accidental == accidental;
    }
    return false;
  }

  /**
   * Starts from the degree and calls StringUtils.append with "#" once per sharp or "b" once per
   * flat. ctx, ex and offset are not used.
   */
  @Override public final String toLabel(Context ctx, app.exercise2.Exercise ex, int offset) {
    String res = "" + degree;
    for (int i = 0; i < accidental; i++)
      res = StringUtils.append(res, "#");
    for (int i = 0; i > accidental; i--)
      res = StringUtils.append(res, "b");
    return res;
  }

  @Override public final List<Note> getNotes(Note key, app.exercise2.Exercise ex) {
    List<Note> res = new ArrayList<>();
    // Degree 1 maps to the first Interval, so degree must lie in 1..values().length.
    Interval ivl = Interval.values()[degree - 1];
    // Perfect intervals start from PERFECT and others from MAJOR, and then the accidental shifts
    // the quality. The note above key is moved by octave and becomes the only list entry.
    IntervalQuality q = (ivl.isPerfect() ? IntervalQuality.PERFECT : IntervalQuality.MAJOR).shift(accidental, ivl.isPerfect());
    res.add(new Interval2(ivl, q, 1).getNoteAbove(key).shiftOctave(octave));
    return res;
  }

  @Override public final String toCode() {
    // Non-negative octave and accidental go through StringUtils.prefixed with "+", while negatives
    // already start with '-' from String.valueOf.
    return "" + degree + (octave >= 0 ? StringUtils.prefixed(octave, "+") : String.valueOf(octave)) + (accidental >= 0 ? StringUtils.prefixed(accidental, "+") : String.valueOf(accidental));
  }

  @Override public final int hashCode() {
    return Integer.valueOf(degree * 2 * octave + accidental).hashCode();
  }

  @Override public final String toString() {
    return "TETonalNoteWithOctave{" +
      "degree=" + degree +
      ", octave=" + octave +
      ", accidental=" + accidental +
      '}';
  }
}
