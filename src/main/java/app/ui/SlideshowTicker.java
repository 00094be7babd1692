/*
 * Advances the home-screen slideshow by one slide and reposts itself on the frame every 4.2
 * seconds, which forms a self-scheduling loop. The current index lives in a one-element array
 * shared with whoever created the ticker, so both read and write the same position. The ticker
 * stops reposting once the frame is hidden, another screen is active or there is only one slide.
 * The loop then stays stopped until something posts it again.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import org.json.JSONArray;

public final class SlideshowTicker implements Runnable {
    public final int slideCount;
    public final FrameLayout frame;
    public final MainActivity activity;
    /**
     * One-element array used as a mutable index shared between the ticker and its creator.
     */
    public final int[] currentIndex;
    public final JSONArray items;
    public final ImageView image;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView ratingView;
    public final TextView yearView;
    public final LinearLayout rowA;
    public final LinearLayout rowB;

    public SlideshowTicker(int slideCount, FrameLayout frame, MainActivity activity, int[] currentIndex, JSONArray items, ImageView image, TextView titleView, TextView subtitleView, TextView ratingView, TextView yearView, LinearLayout rowA, LinearLayout rowB) {
        this.slideCount = slideCount;
        this.frame = frame;
        this.activity = activity;
        this.currentIndex = currentIndex;
        this.items = items;
        this.image = image;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.ratingView = ratingView;
        this.yearView = yearView;
        this.rowA = rowA;
        this.rowB = rowB;
    }

    @Override
    public final void run() {
        // Advances only while the slideshow is visible on the home tab
        if (this.slideCount > 1) {
            View view = this.frame;
            if (view.isShown() && Intrinsics.areEqual(this.activity.currentScreen, "home")) {
                int[] indexHolder = this.currentIndex;
                // Wraps around at the end: with 3 slides, index 2 moves to 0.
                int next = (indexHolder[0] + 1) % this.slideCount;
                indexHolder[0] = next;
                MainActivity.showSlide(this.items, this.image, this.activity, this.titleView, this.subtitleView, this.ratingView, this.yearView, this.rowA, this.slideCount, this.rowB, next, true);
                // Reposting happens only on this path, which is what ends the loop when the checks
                // above fail.
                view.postDelayed(this, 4200L);
            }
        }
    }
}
