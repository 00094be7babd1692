/*
 * Range clamping for int and float, rounding that refuses NaN, null-first comparison and a wrapper
 * around Matcher.find.
 */
package app.ui;

import java.util.regex.Matcher;

/**
 * Number helpers; its one instance, UNINITIALIZED, marks a value not computed yet.
 */
public class MathUtils {
    public static final MathUtils UNINITIALIZED = new MathUtils();

    // Tables that StringTable's decoders read; their content is not part of this source.
    public static int[] encoded13 = new int[13];
    public static int[] encoded20 = new int[20];
    public static int[] encoded21 = new int[21];
    public static int[] encoded26 = new int[26];
    public static int[] encoded33 = new int[33];
    public static int[] encoded36 = new int[36];
    public static int[] encoded64 = new int[64];

    /**
     * For min up to max the result is min when v is below, max when above, else v; e.g. clamp(15,
     * 0, 10) gives 10.
     */
    public static int clamp(int v, int min, int max) {
        if (max < min) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        return v < min ? min : Math.min(v, max);
    }

    public static float clamp(float v, float min, float max) {
        if (max < min) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        // A NaN v fails v < min and Math.min passes NaN through, so NaN comes back.
        return v < min ? min : Math.min(v, max);
    }

    public static int roundToInt(float x) {
        if (Float.isNaN(x)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2; results past the int
        // range saturate.
        return Math.round(x);
    }

    public static int compareValues(Comparable a, Comparable b) {
        // Nulls sort first; the same object or two nulls give 0 without calling compareTo.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return a.compareTo(b);
    }

    public static RegexMatchResult findMatch(Matcher m, int from, String input) {
        // find(from) resets the matcher and searches from that index; null when no match remains.
        return m.find(from) ? new RegexMatchResult(m, input) : null;
    }
}
