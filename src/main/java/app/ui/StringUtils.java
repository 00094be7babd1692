/*
 * Blank checks, trimming and substring search over any CharSequence. isBlank and trim share one
 * whitespace test, and indexOf and contains use regionMatchesImpl whenever case is ignored or the
 * text is not a String.
 */
package app.ui;

/**
 * Null-safe text helpers; whitespace is what Character calls whitespace or a space character.
 */
public final class StringUtils {
    public static boolean isWhitespace(char c) {
        // Example: the no-break space U+00A0 fails Character.isWhitespace but passes isSpaceChar,
        // so it counts as whitespace here.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static boolean isBlank(CharSequence s) {
        // Null and empty are both blank; one non-whitespace character makes the text non-blank.
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * s must be non-null. Example: "  ab " gives start 2 and end 4, so "ab"; all-whitespace input
     * gives an empty sequence because the second loop stops at start.
     */
    public static CharSequence trim(CharSequence s) {
        int start = 0;
        int end = s.length();
        while (start < end && isWhitespace(s.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.subSequence(start, end);
    }

    public static boolean contains(CharSequence s, CharSequence part, boolean ignoreCase) {
        // part must be non-null; it is turned into a String for indexOf.
        return indexOf(s, part.toString(), 0, ignoreCase) >= 0;
    }

    public static String take(int n, String s) {
        if (n < 0) {
            throw new IllegalArgumentException("Requested character count " + n + " is less than zero.");
        }
        // n larger than the length returns the whole string; a negative n has already thrown.
        return s.substring(0, Math.min(n, s.length()));
    }

    public static int indexOf(CharSequence s, String other, int startIndex, boolean ignoreCase) {
        if (!ignoreCase && s instanceof String) {
            // The case-sensitive String path uses String.indexOf, which also treats a negative
            // start as 0.
            return ((String) s).indexOf(other, startIndex);
        }
        // Tries each start from max(startIndex, 0) up to length minus other's length; if other is
        // longer than s the loop never runs and -1 is returned. An empty other matches at the
        // first start tried.
        for (int i = Math.max(startIndex, 0); i <= s.length() - other.length(); i++) {
            if (regionMatchesImpl(other, 0, s, i, other.length(), ignoreCase)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean regionMatchesImpl(CharSequence a, int aOffset, CharSequence b, int bOffset, int length, boolean ignoreCase) {
        // A region that would run past either sequence is a non-match rather than an exception.
        if (aOffset < 0 || bOffset < 0 || aOffset > a.length() - length || bOffset > b.length() - length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            char x = a.charAt(aOffset + i);
            char y = b.charAt(bOffset + i);
            // Comparing both upper and lower case also matches characters whose upper-case forms
            // differ while their lower-case forms agree.
            if (x != y && !(ignoreCase && (Character.toUpperCase(x) == Character.toUpperCase(y)
                    || Character.toLowerCase(x) == Character.toLowerCase(y)))) {
                return false;
            }
        }
        return true;
    }
}
