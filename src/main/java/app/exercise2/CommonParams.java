/*
 * Holds an exercise's note range and the clefs it uses, and converts that state to and from a
 * comma-separated text form. parse reads the form that serialize writes. describe turns the clefs
 * into a localized label for display. equals and hashCode compare the two range bounds and the
 * clef list in order.
 */
package app.exercise2;

import android.content.Context;

import com.calrilia.allevik.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.theory.Clef;
import text.StringUtils;

public final class CommonParams implements Serializable {

    public final int rangeUp;
    public final int rangeDown;
    public final List<Clef> clefs;

    /**
     * The parameters are rangeDown then rangeUp, which is the reverse of the field declaration
     * order.
     */
    public CommonParams(int rangeDown, int rangeUp, List<Clef> clefs) {
        this.rangeUp = rangeUp;
        this.rangeDown = rangeDown;
        this.clefs = clefs;
    }

    public CommonParams(int rangeDown, int rangeUp, Clef[] clefs) {
        // Arrays.asList gives a fixed-size list backed by the passed array, so later writes to
        // that array show through clefs.
        this(rangeDown, rangeUp, Arrays.asList(clefs));
    }
    
    /**
     * For "-5,7,a,b" this gives rangeDown -5 and rangeUp 7, and Clef.fromKey resolves "a" and "b".
     * Fewer than two parts throws ArrayIndexOutOfBoundsException, and a non-integer bound throws
     * NumberFormatException.
     */
    public static CommonParams parse(String str) {
        String[] parts = str.split(",");
        int rangeDown = Integer.parseInt(parts[0]);
        int rangeUp = Integer.parseInt(parts[1]);
        List<Clef> clefs = new ArrayList<>();
        for (int i = 2; i < parts.length; i++) {
            clefs.add(Clef.fromKey(parts[i]));
        }
        return new CommonParams(rangeDown, rangeUp, clefs);
    }

    public final String describe(Context context) {
        // Writes the localized clefs label and a colon, then each clef's localized name separated
        // by ", ".
        StringBuilder sb = StringUtils.newBuilder(context.getResources().getString(R.string.exercise_params_clefs) + ": ");
        String out = "";
        for (Clef clef: clefs) {
            out += context.getResources().getString(clef.nameRes) + ", ";
        }
        // Drops the trailing ", ". With no clefs, out stays "".
        if (!out.isEmpty()) {
            out = out.substring(0, out.length() - 2);
        }
        sb.append(out);
        return sb.toString();
    }

    public final String serialize() {
        List<String> cStrings = new ArrayList<>();
        for (Clef clef: clefs) {
            cStrings.add(clef.getKey());
        }
        // With no clefs the output ends in a comma, such as "3,10,". parse still reads this as an
        // empty list, because split drops trailing empty strings.
        return rangeDown + "," + rangeUp + "," + String.join(",", cStrings);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommonParams)) return false;
        CommonParams that = (CommonParams) o;
        return rangeDown == that.rangeDown && rangeUp == that.rangeUp && clefs.equals(that.clefs);
    }

    @Override
    public final int hashCode() {
        int result = rangeDown;
        result = 31 * result + rangeUp;
        result = 31 * result + clefs.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "CommonParams{" +
                "rangeDown=" + rangeDown +
                ", rangeUp=" + rangeUp +
                ", clefs=" + clefs +
                '}';
    }
}
