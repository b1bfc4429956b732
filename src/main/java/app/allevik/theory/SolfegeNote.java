/*
 * Models a scale degree from 1 to 7 with a signed accidental. It turns this into a syllable or
 * numeric label, a single Note above a tonic, or a compact code that parse reads back. toLabel
 * takes the naming style from the exercise or the app setting. For syllable naming in a non-major
 * exercise it first maps the note through toRelativeMinor, so the minor tonic reads as La.
 * semitones supports toRelativeMinor, and degree must stay within 1 to 7 for the array lookups.
 */
package app.allevik.theory;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;


import app.exercise3.MelodyExercise2;
import app.exercise3.NoteExercise;

import arrays.ArrayUtils;

import app.training2.ExerciseUtilsKt;

import music.theory.Interval;
import music.theory.Interval2;
import music.theory.IntervalQuality;
import music.theory.Note;

import resources.DrawableMap;

import prefs.PreferencesUtils;

import text.StringUtils;

/**
 * A solfege note: a scale degree relative to the tonic, optionally with an accidental. E.g. 1=Do, 3=Mi, 7 flat=Te.
 */
public final class SolfegeNote extends Exercise {

    /**
     * Indexed by degree minus 1; a null slot means that degree has no syllable for that
     * accidental.
     */
    public static final String[] NATURAL_SYLLABLES;
    public static final String[] SHARP_SYLLABLES;
    public static final String[] FLAT_SYLLABLES;

    public int degree;      // scale degree 1-7 (Do to Ti)
    public int accidental;  // 0: natural, positive: sharp, negative: flat

    static {
        String natural[] = {"Do", "Re", "Mi", "Fa", "Sol", "La", "Ti"};
        NATURAL_SYLLABLES = natural;
        String sharp[] = {"Di", "Ri", null, "Fi", "Si", "Li", null};
        SHARP_SYLLABLES = sharp;
        String flat[] = {null, "Ra", "Me", null, "Se", "Le", "Te"};
        FLAT_SYLLABLES = flat;
    }

    public SolfegeNote() {
    }

    public static SolfegeNote toRelativeMinor(SolfegeNote switchSolfegeNote) {
        SolfegeNote switchSolfegeNote2 = new SolfegeNote();
        // Degree numbering moves by five: 1 becomes 6, 3 becomes 1, 6 becomes 4 and 7 becomes 5.
        switchSolfegeNote2.degree = ((switchSolfegeNote.degree + 4) % 7) + 1;
        // The new accidental keeps the pitch: it is the semitone difference, raised by 12 once if
        // negative, minus 3.
        int delta = switchSolfegeNote.semitones() - switchSolfegeNote2.semitones();
        if (delta < 0) {
            delta += 12;
        }
        switchSolfegeNote2.accidental = delta - 3;
        return switchSolfegeNote2;
    }

    public static SolfegeNote parse(String input) {
        int degree2 = 0;
        SolfegeNote note = new SolfegeNote();
        // A one-character input is a bare degree, with accidental left at 0; for example "5".
        if (input.length() == 1) {
            note.degree = Integer.parseInt(input);
            return note;
        }
        // Only the first character is the degree and the rest is a signed accidental, so "7-1"
        // gives degree 7 with accidental -1 and "4+1" gives degree 4 with accidental 1; a
        // non-numeric part throws NumberFormatException.
        note.degree = Integer.parseInt(input.substring(0, 1));
        String accidentalString = input.substring(1);
        if (accidentalString.startsWith("+")) {
            degree2 = 1;
        }
        if (degree2 != 0) {
            accidentalString = accidentalString.substring(1);
        }
        note.accidental = Integer.parseInt(accidentalString);
        return note;
    }

    @Override
    public int getOffset() {
        return 0;
    }

    @Override
    public String toLabel(Context context, app.exercise2.Exercise exercise, int toneNameStyle) {
        // The exercise's own noteNameType, mapped through ArrayUtils.getTable(2), wins over the
        // app setting. A null style falls back to the setting.
        boolean isNoteExercise = exercise instanceof NoteExercise;
        int nameStyle;
        if (isNoteExercise) {
            Integer style = ((NoteExercise) exercise).noteNameType;
            if (style == null) {
                nameStyle = ExerciseUtilsKt.getToneNamesMode(context);
            } else {
                nameStyle = ArrayUtils.getTable(2)[style.intValue()];
            }
        } else if (exercise instanceof MelodyExercise2) {
            Integer style = ((MelodyExercise2) exercise).noteNameType;
            if (style == null) {
                nameStyle = ExerciseUtilsKt.getToneNamesMode(context);
            } else {
                nameStyle = ArrayUtils.getTable(2)[style.intValue()];
            }
        } else {
            nameStyle = ExerciseUtilsKt.getToneNamesMode(context);
        }
        SolfegeNote transposed;
        // The relative-minor remapping applies only when the preference is on (default true) and
        // syllables (style 1) are used, and only for a NoteExercise or MelodyExercise2 whose scale
        // is not major.
        if (!PreferencesUtils.getPreferences(context).getBoolean("KEY_SOLFEGE_MINOR_STARTS_AT_LA", true) || nameStyle != 1) {
            transposed = this;
        } else if (isNoteExercise) {
            transposed = !((NoteExercise) exercise).getScale().toScale().isMajor() ? toRelativeMinor(this) : this;
        } else {
            if (!(exercise instanceof MelodyExercise2)) {
                transposed = this;
            } else if (((MelodyExercise2) exercise).getScale().toScale().isMajor()) {
                transposed = this;
            } else {
                transposed = toRelativeMinor(this);
            }
        }
        // Syllables exist only for accidentals -1, 0 and 1; any other accidental reaches the
        // RuntimeException.
        if (nameStyle == 1) {
            if (transposed.accidental == 0) {
                return NATURAL_SYLLABLES[transposed.degree - 1];
            }
            if (transposed.accidental == 1) {
                return SHARP_SYLLABLES[transposed.degree - 1];
            }
            if (transposed.accidental == -1) {
                return FLAT_SYLLABLES[transposed.degree - 1];
            }
            throw new RuntimeException("getName error: degree=" + this.degree + " accidental=" + this.accidental + " actAccidental=" + transposed.accidental + " actDegree=" + transposed.degree + " exercise=" + exercise);
        }
        // Other styles give the accidental symbol, if any, followed by the degree digit.
        return StringUtils.toBuilder(transposed.accidental != 0 ? MusicUtils.getAccidentalSymbol(MusicUtils.toScaleDegree(transposed.accidental)) : "").append(transposed.degree).toString();
    }

    @Override
    public List getNotes(Note tonic, app.exercise2.Exercise exercise) {
        ArrayList notes = new ArrayList();
        // The degree picks the Interval constant by position, so degree 1 is index 0; the base
        // quality is perfect or major, shifted by the accidental, and the resulting note lies
        // above the given tonic.
        Interval interval = Interval.values()[this.degree - 1];
        notes.add(new Interval2(interval, (interval.isPerfect() ? IntervalQuality.PERFECT : IntervalQuality.MAJOR).shift(this.accidental, interval.isPerfect()), 1).getNoteAbove(tonic));
        return notes;
    }

    @Override
    public String toCode() {
        int i = this.accidental;
        // Positive accidentals get an explicit "+", negative ones carry their own "-", and zero
        // adds nothing; these are the forms parse accepts.
        return DrawableMap.appendPart(this.degree, i > 0 ? "+" + this.accidental : i < 0 ? String.valueOf(i) : "", new StringBuilder());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SolfegeNote)) return false;
        SolfegeNote other = (SolfegeNote) o;
        if (other.degree != this.degree) return false;
        return other.accidental == this.accidental;
    }

    @Override
    public int hashCode() {
        // Every natural note hashes to 0 because its accidental is 0; equal notes still hash
        // alike.
        return Integer.valueOf(this.degree * this.accidental).hashCode();
    }

    public int semitones() {
        // toRelativeMinor uses this to compare the pitches of two notes.
        return MusicUtils.getMajorScaleOffset(ArrayUtils.getTable(7)[this.degree - 1]) + this.accidental;
    }

    public String toString() {
        String[] syllables = {"Do", "Re", "Mi", "Fa", "Sol", "La", "Ti"};
        String s = syllables[this.degree - 1];
        switch (this.accidental) {
            case -2:
                return StringUtils.appendSeparator(s, "bb");
            case -1:
                return StringUtils.appendSeparator(s, "b");
            case 0:
                return s;
            case 1:
                return StringUtils.appendSeparator(s, "#");
            case 2:
                return StringUtils.appendSeparator(s, "##");
            default:
                // Accidentals beyond two in either direction are written through the DrawableMap
                // helpers with "(acc=" and ")".
                return DrawableMap.appendPart(this.accidental, ")", DrawableMap.withSeparator(s, "(acc="));
        }
    }
}
