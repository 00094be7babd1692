/*
 * Caps a char sequence at its first 5120 characters; null and shorter input come back unchanged.
 */
package app.ui;

public final class NotificationBuilder {
    public static CharSequence limitCharSequenceLength(CharSequence cs) {
        if (cs != null && cs.length() > 5120) {
            return cs.subSequence(0, 5120);
        }
        return cs;
    }
}
