/*
 * Drives a banner carousel on the home screen. Each run moves the shared slide index forward and
 * asks MainActivity.updateBannerSlide to redraw the image, label and dots for that slide. It then
 * posts itself again on the container.
 */
package ir.quadetor.app;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

import app.ui.Intrinsics;

public final class BannerAutoSlider implements Runnable {
    public final int slideCount;
    public final FrameLayout container;
    public final MainActivity activity;
    /**
     * A one-element array shared with whoever built this runnable, so index changes made here are
     * seen outside and the reverse.
     */
    public final int[] index;
    public final JSONArray items;
    public final ImageView imageView;
    public final TextView label;
    public final LinearLayout dotsLayout;
    public final ThemeColors.Theme theme;

    public BannerAutoSlider(int slideCount, FrameLayout container, MainActivity activity, int[] index, JSONArray items, ImageView imageView, TextView label, LinearLayout dotsLayout, ThemeColors.Theme theme) {
        this.slideCount = slideCount;
        this.container = container;
        this.activity = activity;
        this.index = index;
        this.items = items;
        this.imageView = imageView;
        this.label = label;
        this.dotsLayout = dotsLayout;
        this.theme = theme;
    }

    // Advances to the next slide and reschedules itself while the home screen is visible
    @Override
    public void run() {
        // Returning without reposting ends the loop: a single slide, a detached container or any
        // screen other than home stops it, and only a new post starts it again.
        if (this.slideCount <= 1 || !this.container.isAttachedToWindow() || !Intrinsics.areEqual(this.activity.currentScreen, "home")) {
            return;
        }
        // Wraps around; with slideCount 3 the index goes 1, 2, 0, 1 on successive runs.
        this.index[0] = (this.index[0] + 1) % this.slideCount;
        MainActivity.updateBannerSlide(this.items, this.activity, this.imageView, this.label, this.dotsLayout, this.slideCount, this.theme, this.index[0], true);
        // Each later advance comes 3900 ms after the previous one.
        this.container.postDelayed(this, 3900);
    }
}
