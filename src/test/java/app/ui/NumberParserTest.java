/*
 * Pins down the NumberParser contract: each parse method returns a boxed number, or null instead
 * of an exception for empty, sign-only, malformed or out-of-range text.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NumberParserTest {
    @Test
    public void parsesIntsWithinRangeOnly() {
        assertEquals(Integer.valueOf(123), NumberParser.parseIntOrNull("123"));
        assertEquals(Integer.valueOf(5), NumberParser.parseIntOrNull("+5"));
        assertEquals(Integer.valueOf(Integer.MIN_VALUE), NumberParser.parseIntOrNull("-2147483648"));
        assertEquals(Integer.valueOf(Integer.MAX_VALUE), NumberParser.parseIntOrNull("2147483647"));
        // One past Integer.MAX_VALUE gives null rather than a wrapped value.
        assertNull(NumberParser.parseIntOrNull("2147483648"));
        assertNull(NumberParser.parseIntOrNull("99999999999"));
        // A lone sign with no digits is rejected.
        assertNull(NumberParser.parseIntOrNull("-"));
        assertNull(NumberParser.parseIntOrNull(""));
        assertNull(NumberParser.parseIntOrNull("12a"));
    }

    @Test
    public void parsesLongsWithinRangeOnly() {
        assertEquals(Long.valueOf(-42L), NumberParser.parseLongOrNull("-42"));
        assertEquals(Long.valueOf(Long.MIN_VALUE), NumberParser.parseLongOrNull("-9223372036854775808"));
        assertNull(NumberParser.parseLongOrNull("9223372036854775808"));
        assertNull(NumberParser.parseLongOrNull("+"));
    }

    @Test
    public void parsesDoublesByTheFloatGrammar() {
        assertEquals(1500.0, NumberParser.parseDoubleOrNull("1.5e3"), 0);
        // Hex float: 0x1p3 is 1 × 2³ = 8.
        assertEquals(8.0, NumberParser.parseDoubleOrNull("0x1p3"), 0);
        // Surrounding spaces and a missing leading zero are both accepted.
        assertEquals(0.5, NumberParser.parseDoubleOrNull(" .5 "), 0);
        assertNull(NumberParser.parseDoubleOrNull("1.5.2"));
        assertNull(NumberParser.parseDoubleOrNull("abc"));
    }
}
