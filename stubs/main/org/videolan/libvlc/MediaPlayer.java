// Stand-in for libVLC's MediaPlayer (org.videolan.android:libvlc-all), a native video engine that
// cannot run on a JVM. Only what the app's code uses; same signatures as libVLC 3.x.
package org.videolan.libvlc;

import org.videolan.libvlc.interfaces.AbstractVLCEvent;

public class MediaPlayer {
    public void pause() {
        throw new UnsupportedOperationException("S8");
    }

    public static class Event extends AbstractVLCEvent {
        public Event(int type, long arg1) {
            super(type, arg1);
        }
    }

    public interface EventListener extends AbstractVLCEvent.Listener<MediaPlayer.Event> {
    }
}
