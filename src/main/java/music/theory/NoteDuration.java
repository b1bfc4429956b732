/*
 * Holds a note value as a type number and a dot count, and turns it into a duration or a name.
 * parse builds one from a short spelling, and toFraction looks up a base Ratio relative to a whole
 * note and then scales it by the dots. getShortName, getLocalizedName and toString render the same
 * two fields as text. equals and hashCode use only type and dots, so equal durations hash alike.
 */
package music.theory;

import android.content.Context;

import arrays.ArrayUtils;
import text.StringUtils;
import app.allevik.theory.MusicUtils;
import app.ui.Ratio;

import com.calrilia.allevik.R;

import java.io.Serializable;

/**
 * A note value with a number of dots. The type runs from 1 (large) to 9 (thirty-second).
 */
public final class NoteDuration implements Serializable
{
    public static final NoteDuration WHOLE = new NoteDuration(4, 0);
    public static final NoteDuration HALF = new NoteDuration(5, 0);
    public static final NoteDuration QUARTER = new NoteDuration(6, 0);
    public static final NoteDuration EIGHTH = new NoteDuration(7, 0);
    public static final NoteDuration THIRTYSECOND = new NoteDuration(9, 0);

    public final int type;
    public final int dots;

    /**
     * Standard constructor.
     */
    public NoteDuration(int type, int dotCount)
    {
        this.type = type;
        this.dots = dotCount;
    }

    /**
     * Parses a type letter followed by one character per dot; an unknown letter gives type 0.
     */
    public static NoteDuration parse(String spelling)
    {
        // The spelling letters map onto the type numbers used by the constants below, e.g. "h"
        // gives 5 (HALF) and "q" gives 6 (QUARTER).
        final int type;

        // An empty spelling makes substring throw before any type is chosen.
        switch (spelling.substring(0, 1))
        {
            case "l": type = 2; break;
            case "b": type = 3; break;
            case "h": type = 5; break;
            case "q": type = 6; break;
            case "e": type = 7; break;
            case "s": type = 8; break;
            case "t": type = 9; break;
            case "w": type = 4; break;
            case "a": type = 1; break;
            default: type = 0; break;
        }

        // Every character after the letter counts as one dot, whatever it is: "q.." gives type 6
        // with 2 dots.
        final int dots = spelling.length() - 1;

        return new NoteDuration(type, dots);
    }

    /**
     * @return The duration as a Ratio, relative to a whole note.
     */
    public final Ratio toFraction()
    {
        Ratio ratio = null;

        // The base value is chosen by the index toIndex derives from type; an index outside 0 to 8
        // leaves ratio null.
        switch (ArrayUtils.toIndex(type))
        {
        	case 0: ratio = new Ratio(8, 1); break;
        	case 1: ratio = new Ratio(4, 1); break;
        	case 2: ratio = new Ratio(2, 1); break;
        	case 3: ratio = new Ratio(1, 1); break;
        	case 4: ratio = new Ratio(1, 2); break;
        	case 5: ratio = new Ratio(1, 4); break;
        	case 6: ratio = new Ratio(1, 8); break;
        	case 7: ratio = new Ratio(1, 16); break;
	        case 8: ratio = new Ratio(1, 32); break;
        }

        // Apply the dots, based on 2^dots.

        if (dots > 0)
        {
        	// The dot factor starts from 2 to the power of dots, e.g. 2 for one dot and 4 for two,
        	// before it is passed through Ratio.CALCULATOR.
        	Ratio wholeNoteValue = Ratio.ONE;

        	wholeNoteValue = wholeNoteValue.times(new Ratio((int)Math.pow(2, dots), 1));
            wholeNoteValue = Ratio.CALCULATOR.compute(wholeNoteValue, false);

            ratio = ratio.multiply(wholeNoteValue);
        }

        // With zero dots the base value is returned as is, including null for an unlisted index.
        return ratio;
    }

    /**
     * @return The duration symbol followed by one "." per dot.
     */
    public final String getShortName()
    {
        String string = MusicUtils.getDurationSymbol(type);

        for (int i = 0; i < dots; i++)
            string = StringUtils.concatWith(string, ".");

        return string;
    }

    /**
     * @return The localized name of the duration, including its dots.
     */
    public final String getLocalizedName(Context context)
    {
        final String type = MusicUtils.getDurationName(this.type, context);

        // One to three dots each have their own string resource; four or more use the generic
        // resource that takes the count as an argument.
        if (dots == 1)
            return context.getResources().getString(R.string.note_duration_dot_1, type);

        if (dots == 2)
            return context.getResources().getString(R.string.note_duration_dot_2, type);

        if (dots == 3)
            return context.getResources().getString(R.string.note_duration_dot_3, type);

        if (dots > 0)
            return context.getResources().getString(R.string.note_duration_dot_x, dots, type);

        // Zero or negative dot counts fall through to the bare duration name.
        return type;
    }

    @Override
    public final boolean equals(Object object)
    {
        if (object instanceof NoteDuration)
        {
            NoteDuration duration = (NoteDuration)object;

            return duration.type == type &&
                    duration.dots == dots;
        }

        return false;
    }

    @Override
    public final int hashCode()
    {
        // Built from the same two fields that equals compares, so durations that are equal get
        // equal hashes.
        final int workingHash = ArrayUtils.toIndex(type) +
                        (      dots * 100);

        return Integer.valueOf(workingHash).hashCode();
    }

    /**
     * Returns the name with words e.g. breve.
     */
    @Override
    public final String toString()
    {
        String string = null;

        // The same index as in toFraction picks the word, so the names line up with the ratios,
        // e.g. index 3 is "whole" and 1/1; other indexes leave string null.
        switch (ArrayUtils.toIndex(type))
        {
            case 0: string = "large"; break;
            case 1: string = "long"; break;
            case 2: string = "breve"; break;
            case 3: string = "whole"; break;
            case 4: string = "half"; break;
            case 5: string = "quarter"; break;
            case 6: string = "eighth"; break;
            case 7: string = "sixteenth"; break;
            case 8: string = "thirtysecond"; break;
        }

        for (int i = 0; i < dots; i++)
            string = StringUtils.concatWith(string, " dot ");

        return string;
    }
}
