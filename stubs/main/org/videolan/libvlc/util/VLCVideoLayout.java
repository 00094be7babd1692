// Stand-in for libVLC's video layout (org.videolan.android:libvlc-all), a native video engine that
// cannot run on a JVM. Only what the app's code uses; same signatures as libVLC 3.x. Nothing is
// drawn into it.
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    /**
     * No AttributeSet constructor, so unlike libVLC's layout it cannot be inflated from XML.
     */
    public VLCVideoLayout(Context context) {
        super(context);
    }
}
