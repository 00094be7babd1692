/*
 * Looks up the standard charsets once when the class loads and exposes UTF-8 as a shared constant.
 */
package app.ui;

import java.nio.charset.Charset;

public final class AppCharsets {
    /**
     * Set once in the static initializer and never reassigned.
     */
    public static final Charset UTF8;

    static {
        Charset forName = Charset.forName("UTF-8");
        Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
        UTF8 = forName;
        // The remaining charsets are looked up and null-checked, but only UTF8 is kept in a field.
        forName = Charset.forName("UTF-16");
        Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
        forName = Charset.forName("UTF-16BE");
        Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
        forName = Charset.forName("UTF-16LE");
        Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
        forName = Charset.forName("US-ASCII");
        Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
        forName = Charset.forName("ISO-8859-1");
        Intrinsics.checkNotNullExpressionValue(forName, "forName(...)");
    }
}
