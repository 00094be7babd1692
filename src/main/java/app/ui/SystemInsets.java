/*
 * Holds four inset sizes as an immutable value, with value equality, a hash, and a readable
 * string. Creation goes through of or fromInsets, which reuse the shared EMPTY instance for
 * all-zero sizes. fromInsets copies the four edges of a platform Insets object.
 */
package app.ui;

import android.graphics.Insets;

public final class SystemInsets {

    /**
     * The shared all-zero instance. equals compares fields, so it still equals any other all-zero
     * SystemInsets made with the constructor.
     */
    public static final SystemInsets EMPTY = new SystemInsets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public SystemInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static SystemInsets of(int left, int top, int right, int bottom) {
        // Returning EMPTY here means zero insets never allocate a new object.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        } else {
            return new SystemInsets(left, top, right, bottom);
        }
    }

    public static SystemInsets fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            SystemInsets insets = (SystemInsets)other;
            if (this.bottom != insets.bottom) {
                return false;
            } else if (this.left != insets.left) {
                return false;
            } else if (this.right != insets.right) {
                return false;
            } else {
                return this.top == insets.top;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int l = left;
        int t = top;
        int r = right;
        int b = bottom;
        // Example: left 1, top 2, right 3, bottom 4 gives ((1*31+2)*31+3)*31+4 = 31810. Large
        // values wrap around on int overflow.
        return ((l * 31 + t) * 31 + r) * 31 + b;
    }

    public String toString() {
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }
}
