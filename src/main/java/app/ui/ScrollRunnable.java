/*
 * Scrolls a horizontal scroll view all the way to its right end when forward is true, or to its
 * left end otherwise.
 */
package app.ui;

import android.widget.HorizontalScrollView;

public final class ScrollRunnable implements Runnable {
    public final boolean forward;
    public final HorizontalScrollView scrollView;

    public ScrollRunnable(boolean forward, HorizontalScrollView scrollView) {
        this.forward = forward;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // 66 = FOCUS_RIGHT, 17 = FOCUS_LEFT
        this.scrollView.fullScroll(this.forward ? 66 : 17);
    }
}
