// Stand-in for libVLC's library instance (org.videolan.android:libvlc-all), a native video engine that
// cannot run on a JVM. Only what the app's code uses; same signatures as libVLC 3.x.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final Context context;
    // Kept as given (nothing renders, so no option takes effect).
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context.getApplicationContext();
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    /**
     * Frees nothing here; libVLC releases its native instance.
     */
    public void release() {
    }
}
