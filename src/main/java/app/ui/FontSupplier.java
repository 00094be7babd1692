/*
 * Producer whose mode 0 returns the platform sans-serif typeface in normal style; every other mode
 * returns the shared EmptyResult.
 */
package app.ui;

import android.graphics.Typeface;

public final class FontSupplier implements Producer {
    public final int mode;

    public FontSupplier(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object compute() {
        int mode = this.mode;
        if (mode == 0) {
            Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
            // Fails at once if Typeface.create yields null.
            Intrinsics.checkNotNullExpressionValue(typeface, "create(...)");
            return typeface;
        }
        return EmptyResult.instance;
    }
}
