/*
 * Number parsers that return null instead of throwing. The double parser first checks the text
 * against FloatPattern's regex. The int and long parsers are hand-written and give null for empty,
 * sign-only, non-digit or out-of-range input. Both integer parsers use one scheme: they build the
 * value as a negative number, check for overflow before each multiply and subtract, and flip the
 * sign at the end unless a minus was read.
 */
package app.ui;

public class NumberParser extends CoreHandler {
    /**
     * Returns the parsed value if the string matches the floating point pattern, otherwise null.
     */
    public static Double parseDoubleOrNull(String str) {
        Double value = null;
        try {
            // Only text the regex accepts reaches Double.parseDouble; a NumberFormatException it
            // still throws is swallowed, leaving null.
            if (FloatPattern.instance.regex.matcher(str).matches()) {
                value = Double.parseDouble(str);
            }
        } catch (NumberFormatException e) {
        }
        return value;
    }

    // Digits are accumulated as a negative number so that MIN_VALUE fits; the bound starts
    // at the limit for radix 36 and is tightened once it is reached.
    public static Integer parseIntOrNull(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        int length = str.length();
        Integer numValueOf = null;
        if (length != 0) {
            int result = 0;
            char firstChar = str.charAt(0);
            int start = 1;
            int limit = -2147483647;
            int negative;
            // A first char below '0' must be a sign followed by at least one more char; a lone '+'
            // or '-', or any other such char such as a space, gives null.
            if (firstChar < '0') {
                if (length == 1) {
                    return numValueOf;
                }
                if (firstChar != '+') {
                    if (firstChar != '-') {
                        return numValueOf;
                    }
                    // A minus widens the limit by one so MIN_VALUE fits: "-2147483648" ends with
                    // result = MIN_VALUE, while "2147483648" fails at its last digit because
                    // -2147483640 < -2147483647 + 8.
                    limit = Integer.MIN_VALUE;
                    negative = 1;
                } else {
                    negative = 0;
                }
            } else {
                negative = 0;
                start = 0;
            }
            int limitBeforeMul = -59652323;
            for (; start < length; start++) {
                // Character.digit also accepts non-ASCII decimal digits such as Arabic-Indic ones;
                // any other char gives -1 and so null.
                int digit = Character.digit((int) str.charAt(start), 10);
                if (digit < 0) {
                    return numValueOf;
                }
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != -59652323) {
                        return numValueOf;
                    }
                    limitBeforeMul = limit / 10;
                    if (result < limitBeforeMul) {
                        return numValueOf;
                    }
                }
                int multiplied = result * 10;
                if (multiplied < limit + digit) {
                    return numValueOf;
                }
                result = multiplied - digit;
            }
            // negative is 1 only after a leading minus; otherwise result is negated, e.g. "+5"
            // builds -5 and returns 5.
            return negative != 0 ? Integer.valueOf(result) : Integer.valueOf(-result);
        }
        return numValueOf;
    }

    // Same negative accumulation as parseIntOrNull, for long values.
    public static Long parseLongOrNull(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        int length = str.length();
        Long numValueOf = null;
        if (length != 0) {
            int start = 0;
            char firstChar = str.charAt(0);
            // Starts at 1 and is cleared for '+' and for unsigned input, so only a leading minus
            // keeps it.
            int negative = 1;
            long limit = -9223372036854775807L;
            if (firstChar < '0') {
                if (length == 1) {
                    return numValueOf;
                }
                if (firstChar != '+') {
                    if (firstChar != '-') {
                        return numValueOf;
                    }
                    limit = Long.MIN_VALUE;
                    start = 1;
                } else {
                    negative = 0;
                    start = 1;
                }
            } else {
                negative = 0;
            }
            long result = 0L;
            long limitBeforeMul = -256204778801521550L;
            for (; start < length; start++) {
                int digit = Character.digit((int) str.charAt(start), 10);
                if (digit < 0) {
                    return numValueOf;
                }
                if (result < limitBeforeMul) {
                    if (limitBeforeMul != -256204778801521550L) {
                        return numValueOf;
                    }
                    limitBeforeMul = limit / 10;
                    if (result < limitBeforeMul) {
                        return numValueOf;
                    }
                }
                long multiplied = result * 10;
                long digitValue = digit;
                if (multiplied < limit + digitValue) {
                    return numValueOf;
                }
                result = multiplied - digitValue;
            }
            return negative != 0 ? Long.valueOf(result) : Long.valueOf(-result);
        }
        return numValueOf;
    }
}
