// Stand-in for libVLC's event base (org.videolan.android:libvlc-all), a native video engine that
// cannot run on a JVM. Only what the app's code uses; same signatures as libVLC 3.x.
package org.videolan.libvlc.interfaces;

public abstract class AbstractVLCEvent {
    public final int type;
    protected final long arg1;
    protected final long arg2;
    protected final float argf1;
    protected final String args1;

    public AbstractVLCEvent(int type) {
        this(type, 0, 0, 0f);
    }

    public AbstractVLCEvent(int type, long arg1) {
        this(type, arg1, 0, 0f);
    }

    public AbstractVLCEvent(int type, long arg1, long arg2) {
        this(type, arg1, arg2, 0f);
    }

    public AbstractVLCEvent(int type, float argf) {
        this(type, 0, 0, argf);
    }

    private AbstractVLCEvent(int type, long arg1, long arg2, float argf1) {
        this.type = type;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.argf1 = argf1;
        // Always null here; libVLC fills it for events that carry a string.
        this.args1 = null;
    }

    public void release() {
    }

    public interface Listener<T extends AbstractVLCEvent> {
        void onEvent(T event);
    }
}
