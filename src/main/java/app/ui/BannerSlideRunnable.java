/*
 * Switches a banner carousel to a given slide and restarts its auto-advance timer. It writes the
 * new index into flags[0], copies the main image into the thumbnail, and asks MainActivity to
 * reset and then redraw the slide views for that index. It then fades the caption in and
 * reschedules the BannerAutoSlider callback on the root view.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.BannerAutoSlider;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import org.json.JSONArray;

public final class BannerSlideRunnable implements Runnable {
    /**
     * Slot 0 holds the current slide index; whoever passed in this array sees the update.
     */
    public final int[] flags;
    public final int index;
    public final ImageView imageView;
    public final TextView caption;
    public final MainActivity activity;
    public final ImageView thumbnail;
    public final LinearLayout itemContainer;
    public final JSONArray items;
    public final int count;
    public final ThemeColors.Theme theme;
    public final FrameLayout rootView;
    public final BannerAutoSlider autoAdvance;

    public BannerSlideRunnable(int[] flags, int index, ImageView imageView, TextView caption, MainActivity activity, ImageView thumbnail, LinearLayout itemContainer, JSONArray items, int count, ThemeColors.Theme theme, FrameLayout rootView, BannerAutoSlider autoAdvance) {
        this.flags = flags;
        this.index = index;
        this.imageView = imageView;
        this.caption = caption;
        this.activity = activity;
        this.thumbnail = thumbnail;
        this.itemContainer = itemContainer;
        this.items = items;
        this.count = count;
        this.theme = theme;
        this.rootView = rootView;
        this.autoAdvance = autoAdvance;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int[] iArr = this.flags;
        // This must run before updateBannerSlide, which reads the index back from iArr[0] rather
        // than from this.index.
        iArr[0] = this.index;
        ImageView imageView = this.imageView;
        Drawable drawable = imageView.getDrawable();
        ImageView thumbnail = this.thumbnail;
        // If the main image has no drawable, the thumbnail keeps whatever image it already had.
        if (drawable != null) {
            thumbnail.setImageDrawable(drawable);
        }
        TextView textView = this.caption;
        LinearLayout linearLayout = this.itemContainer;
        // The views are reset before they are redrawn, so nothing from the previous slide remains
        // when the new one is drawn.
        MainActivity.resetSlideViews(thumbnail, imageView, textView, linearLayout, false);
        MainActivity.updateBannerSlide(this.items, this.activity, thumbnail, textView, linearLayout, this.count, this.theme, iArr[0], false);
        // The caption starts invisible and 7 dp lower, then slides up to its place over 145 ms.
        textView.setAlpha(0.0f);
        textView.setTranslationY(this.activity.dp(7));
        textView.animate().alpha(1.0f).translationY(0.0f).setDuration(145L).start();
        View frameLayout = this.rootView;
        BannerAutoSlider runnable = this.autoAdvance;
        // Any pending advance is removed first so that only one is ever queued. A banner with zero
        // or one slide gets no new timer, so it stays still; otherwise it advances after 3.9 s.
        frameLayout.removeCallbacks(runnable);
        if (this.count > 1) {
            frameLayout.postDelayed(runnable, 3900L);
        }
    }
}
