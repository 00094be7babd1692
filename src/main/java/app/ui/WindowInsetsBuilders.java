/*
 * Returns a new WindowInsets.Builder on each call.
 */
package app.ui;

import android.view.WindowInsets;

public final class WindowInsetsBuilders {
    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }
}
