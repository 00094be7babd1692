// Stand-in for libVLC's Media (org.videolan.android:libvlc-all), a native video engine that
// cannot run on a JVM. Only what the app's code uses; same signatures as libVLC 3.x. It only names
// the media; MediaPlayer opens it.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final LibVLC libVLC;
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    /**
     * Ignored here; libVLC passes the option to the native media.
     */
    public void addOption(String option) {
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    // The player keeps what it needs, so releasing after setMedia (as the app does) is fine.
    public void release() {
    }
}
