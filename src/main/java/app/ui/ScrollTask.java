/*
 * Runnable that adjusts a ScrollView later: mode 0 hands it to PlayerActivity.adjustScroll, and
 * any other mode scrolls it back to the top-left corner.
 */
package app.ui;

import android.widget.ScrollView;

import ir.quadetor.app.PlayerActivity;

public final class ScrollTask implements Runnable {
    public final int mode;
    public final ScrollView view;

    public ScrollTask(ScrollView scrollView, int mode) {
        this.mode = mode;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        ScrollView scrollView = this.view;
        switch (mode) {
            case 0:
                PlayerActivity.adjustScroll(scrollView);
                return;
            default:
                // Zero for both x and y puts the content back at its start.
                scrollView.scrollTo(0, 0);
                return;
        }
    }
}
