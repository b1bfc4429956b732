package arrays;

/**
 * Helpers for the int-coded enumerations (values 1..n): a table of all codes and the conversion
 * of a code to its 0-based index.
 */
public abstract class ArrayUtils {

    /**
     * @return the codes 1..n
     */
    public static int[] values(int n) {
        int[] codes = new int[n];
        for (int i = 0; i < n; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    public static int[] ints(int n) {
        return values(n);
    }

    public static int[] ordinals(int n) {
        return values(n);
    }

    public static int[] enumValues(int n) {
        return values(n);
    }

    public static int[] intEnumValues(int n) {
        return values(n);
    }

    public static int[] getTable(int n) {
        return values(n);
    }

    public static int[] getCodeTable(int n) {
        return values(n);
    }

    public static int[] getVoicingTable(int n) {
        return values(n);
    }

    public static int[] scaleOffsets(int n) {
        return values(n);
    }

    /**
     * @return the 0-based index of a code
     */
    public static int toIndex(int code) {
        return code - 1;
    }

    public static int ordinal(int code) {
        return toIndex(code);
    }

    public static int rank(int code) {
        return toIndex(code);
    }

    public static int getTypeIndex(int code) {
        return toIndex(code);
    }

    public static int encode(int code) {
        return toIndex(code);
    }

    public static int inversionName(int code) {
        return toIndex(code);
    }

    public static int hash(int code) {
        return toIndex(code);
    }

    /**
     * @return whether mode is the given code
     */
    public static boolean isModeSet(int code, int mode) {
        return code == mode;
    }
}
