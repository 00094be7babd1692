/*
 * Static string helpers whose boolean flag turns on case-insensitive matching. When the flag is
 * false they use the plain String methods, and when it is true they go through regionMatchesAt.
 * replaceAllOccurrences builds its result by scanning for each match with StringUtils.indexOf.
 */
package app.ui;

public class StringExtensions extends NumberParser {
    public static boolean endsWith(String str, String suffix, boolean z) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // When the suffix is longer than str, the start offset is negative and regionMatches
        // returns false.
        return !z ? str.endsWith(suffix) : regionMatchesAt(str.length() - suffix.length(), 0, suffix.length(), str, suffix, true);
    }

    public static boolean equalsIgnoreCase(String str, String str2) {
        // Two nulls are equal; null never equals a non-null string.
        return str == null ? str2 == null : str.equalsIgnoreCase(str2);
    }

    /**
     * Argument order: i is the offset in str, i2 the offset in str2, i3 the length compared.
     */
    public static final boolean regionMatchesAt(int i, int i2, int i3, String str, String str2, boolean z) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(str2, "other");
        return !z ? str.regionMatches(i, str2, i2, i3) : str.regionMatches(z, i, str2, i2, i3);
    }

    public static String replaceAllOccurrences(String str, String str2, String str3, boolean z) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(str3, "newValue");
        // Example: "a-b-c", "-", "+". The first match is at 1, giving "a+"; the next search from 2
        // finds 3, giving "b+"; the search from 4 finds none, and the tail "c" is appended, giving
        // "a+b+c".
        int iT = StringUtils.indexOf(str, str2, 0, z);
        if (iT < 0) {
            return str;
        }
        int iL = str2.length();
        // search step stays at least 1 so an empty pattern still advances
        int step = iL < 1 ? 1 : iL;
        // Capacity assumes one replacement; a negative sum means int overflow, reported as
        // OutOfMemoryError.
        int iLength = str3.length() + (str.length() - iL);
        if (iLength < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(iLength);
        int i = 0;
        do {
            sb.append(str, i, iT).append(str3);
            i = iT + iL;
            // Stops after a match at the very end, which only an empty pattern can produce, so the
            // loop cannot keep matching past the string.
            if (iT >= str.length()) {
                break;
            }
            iT = StringUtils.indexOf(str, str2, iT + step, z);
        } while (iT > 0);
        sb.append(str, i, str.length());
        String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    public static String replaceChar(String str, char c, char c2) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        String string = str.replace(c, c2);
        Intrinsics.checkNotNullExpressionValue(string, "replace(...)");
        return string;
    }

    public static boolean startsWith(String str, String str2, boolean z) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // Case-insensitive prefix test: compares str2's full length at offset 0 of both strings.
        return !z ? str.startsWith(str2) : regionMatchesAt(0, 0, str2.length(), str, str2, z);
    }
}
