/*
 * Thin wrappers over string concatenation and StringBuilder creation, plus reading a list from its
 * end and trimming characters from both ends of a string. None of the methods keeps state, and
 * several list methods only forward to getFromEnd.
 */
package text;

import java.util.List;

/**
 * Small string-building helpers.
 */
public abstract class StringUtils {

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder toBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder normalize(String s) {
        return new StringBuilder(s);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendSeparator(String s, String separator) {
        return s + separator;
    }

    public static String withSuffix(String s, String suffix) {
        return s + suffix;
    }

    public static String concatWith(String s, String suffix) {
        return s + suffix;
    }

    public static String append(String s, String suffix) {
        return s + suffix;
    }

    public static String appendIfMissing(String s, String suffix) {
        return s + suffix;
    }

    public static String prepend(String prefix, String s) {
        return prefix + s;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String joinWith(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * @return prefix followed by the number
     */
    public static String prefixed(int n, String prefix) {
        // String concatenation turns n into its decimal text, so prefixed(3, "x") gives "x3".
        return prefix + n;
    }

    /**
     * @return the n-th element from the end, 1 = the last
     */
    public static Object getFromEnd(int n, List list) {
        // n counts back from the end: in a list of size 4, n = 1 reads index 3 and n = 4 reads
        // index 0. An n of 0 or above the size yields an index outside the list, so get throws.
        return list.get(list.size() - n);
    }

    public static Object fromEnd(int n, List list) {
        return getFromEnd(n, list);
    }

    public static Object getElement(int n, List list) {
        return getFromEnd(n, list);
    }

    public static Object pickRandom(int n, List list) {
        return getFromEnd(n, list);
    }

    /**
     * @return s without its first dropStart and last dropEnd characters
     */
    public static String cut(String s, int dropEnd, int dropStart) {
        // The argument order is dropEnd, then dropStart. cut("abcdef", 1, 2) keeps indexes 2 to 4,
        // giving "cde". Equal totals give "", and drops adding up to more than the length make
        // substring throw.
        return s.substring(dropStart, s.length() - dropEnd);
    }

    /**
     * Appends the three strings and returns the whole content of the builder.
     */
    public static String appendAll(StringBuilder sb, String a, String b, String c) {
        // The caller's builder is changed in place, so it still holds the three appended strings
        // after the call.
        return sb.append(a).append(b).append(c).toString();
    }
}
