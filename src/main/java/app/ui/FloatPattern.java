/*
 * Compiles, once and in a shared singleton, a regex for decimal and hexadecimal floating-point
 * text, with optional sign, NaN, Infinity, exponent and type suffix.
 */
package app.ui;

import java.util.regex.Pattern;

/**
 * The floating point grammar that Double.valueOf accepts.
 */
public final class FloatPattern {
    public static final FloatPattern instance = new FloatPattern();
    public final Pattern regex;

    private FloatPattern() {
        String digits = "(\\p{Digit}+)";
        String hexDigits = "(\\p{XDigit}+)";
        String exp = "[eE][+-]?" + digits;
        // Characters from 0x00 to 0x20 are allowed on both ends, matching what Double.valueOf
        // trims before parsing.
        regex = Pattern.compile("[\\x00-\\x20]*[+-]?(NaN|Infinity|(((" + digits + "(\\.)?(" + digits + "?)(" + exp + ")?)|"
                + "(\\.(" + digits + ")(" + exp + ")?)|"
                + "((" + "(0[xX]" + hexDigits + "(\\.)?)|(0[xX]" + hexDigits + "?(\\.)" + hexDigits + ")"
                + ")[pP][+-]?" + digits + "))[fFdD]?))[\\x00-\\x20]*");
    }
}
