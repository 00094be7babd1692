package app.ui;

import android.content.Context;

/**
 * After a boot or an app update: interrupted downloads go back to the queue.
 */
public final class BootInitializer {

    public static void initialize(Context context) {
        throw new UnsupportedOperationException("S12");
    }
}
