/*
 * Scrolls a FlingLimitScrollView to a section layout. The constructor's argument order sets the
 * mode: mode 0 smooth-scrolls to the section's top offset, and mode 1 delegates to
 * MainActivity.scrollToSection.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

public final class ScrollToViewRunnable implements Runnable {

    public final int mode;
    public final LinearLayout section;
    public final FlingLimitScrollView scrollView;

    /**
     * The (section, scrollView) order gives mode 1.
     */
    public ScrollToViewRunnable(LinearLayout section, FlingLimitScrollView scrollView) {
        this.mode = 1;
        this.section = section;
        this.scrollView = scrollView;
    }

    /**
     * The (scrollView, section) order gives mode 0.
     */
    public ScrollToViewRunnable(FlingLimitScrollView scrollView, LinearLayout section) {
        this.mode = 0;
        this.scrollView = scrollView;
        this.section = section;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FlingLimitScrollView flingLimitScrollView = this.scrollView;
        LinearLayout linearLayout = this.section;
        switch (this.mode) {
            case 0:
                int top = linearLayout.getTop();
                // A negative top offset is clamped to 0, so the scroll target never goes above the
                // start.
                if (top < 0) {
                    top = 0;
                }
                flingLimitScrollView.smoothScrollTo(0, top);
                break;
            default:
                MainActivity.scrollToSection(linearLayout, flingLimitScrollView);
                break;
        }
    }
}
