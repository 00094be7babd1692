/*
 * Drives a swipeable banner carousel from touch events. A horizontal drag slides the current image
 * out and a preloaded neighbour in, and a release either commits the slide with a short animation
 * or springs back; a touch without a drag opens the shown item. Gesture state lives in holder
 * objects and the one-element positionHolder array, which are passed in rather than created here.
 * The auto-advance runnable is removed on touch-down and reposted on release or cancel, with a
 * longer delay after a tap, except after a committed slide, where it is handed to the end action
 * instead.
 */
package app.ui;

import ir.quadetor.app.BannerAutoSlider;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CarouselTouchListener implements android.view.View.OnTouchListener {
    /**
     * Stores each collaborator as given; indices are wrapped modulo itemCount and then looked up
     * with optJSONObject, which yields null for an index past the end of items.
     */
    public CarouselTouchListener(final FloatRef startXHolder, final FloatRef startYHolder, final IntRef indexHolder, final IntRef directionHolder, final BooleanHolder draggingHolder, final android.widget.FrameLayout container, final BannerAutoSlider autoAdvanceRunnable, final android.widget.ImageView currentImage, final android.widget.ImageView nextImage, final android.widget.TextView titleView, final int itemCount, final MainActivity activity, final int[] positionHolder, final JSONArray items, final android.widget.LinearLayout infoLayout, final ThemeColors.Theme theme) {
        this.startXHolder = startXHolder;
        this.startYHolder = startYHolder;
        this.indexHolder = indexHolder;
        this.directionHolder = directionHolder;
        this.draggingHolder = draggingHolder;
        this.container = container;
        this.autoAdvanceRunnable = autoAdvanceRunnable;
        this.currentImage = currentImage;
        this.nextImage = nextImage;
        this.titleView = titleView;
        this.itemCount = itemCount;
        this.activity = activity;
        this.positionHolder = positionHolder;
        this.items = items;
        this.infoLayout = infoLayout;
        this.theme = theme;
    }
    @Override public boolean onTouch(final android.view.View v, final android.view.MotionEvent event) {
        final int action = event.getActionMasked();
        // A new touch resets the gesture: indexHolder -1 means no neighbour is prepared yet,
        // directionHolder 0 means no side is chosen, and running slide animations are cancelled so
        // the drag starts from the views' current state.
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            this.startXHolder.element = event.getX();
            this.startYHolder.element = event.getY();
            this.indexHolder.element = -1;
            this.directionHolder.element = 0;
            this.draggingHolder.value = false;
            this.container.removeCallbacks(this.autoAdvanceRunnable);
            this.currentImage.animate().cancel();
            this.nextImage.animate().cancel();
            this.titleView.animate().cancel();
            // Returning true claims the gesture so later MOVE and UP events reach this listener.
            return true;
        }
        if (action == android.view.MotionEvent.ACTION_MOVE) {
            // With fewer than two items there is no neighbour to slide to, so moves are consumed
            // and ignored; this also keeps the modulo below from dividing by zero.
            if (this.itemCount <= 1) { return true; }
            final float dx = event.getX() - this.startXHolder.element;
            final float dy = event.getY() - this.startYHolder.element;
            // Before a horizontal drag has started, a mostly vertical move beyond 7dp lets the
            // parent intercept and declines the event; once dragging has begun, vertical motion no
            // longer hands the gesture off.
            if (!this.draggingHolder.value && Math.abs(dy) > Math.abs(dx) && Math.abs(dy) > this.activity.dp(7)) {
                final android.view.ViewParent parent = this.container.getParent();
                if (parent != null) { parent.requestDisallowInterceptTouchEvent(false); }
                return false;
            }
            // Dragging starts only when |dx| exceeds 7dp and is more than 1.15 times |dy|: dx=20,
            // dy=15 starts it (20 > 17.25), but dx=15, dy=14 does not (15 <= 16.1), and such moves
            // are still consumed.
            if (Math.abs(dx) <= this.activity.dp(7) || Math.abs(dx) <= Math.abs(dy) * 1.15f) { return true; }
            this.draggingHolder.value = true;
            android.view.ViewParent parent = this.container.getParent();
            if (parent != null) { parent.requestDisallowInterceptTouchEvent(true); }
            // A leftward finger (dx < 0) targets the next item (direction 1), a rightward one the
            // previous (-1), wrapping at the ends; at position 0 of 5, a right drag gives
            // (0-1+5)%5 = 4.
            final int direction = dx < 0f ? 1 : -1;
            final int pendingIndex = direction > 0 ? (this.positionHolder[0] + 1) % this.itemCount : (this.positionHolder[0] - 1 + this.itemCount) % this.itemCount;
            // The reference width is the larger of the container width and the screen width, so a
            // container with width 0 still gives a nonzero divisor.
            float width = this.container.getWidth() < this.activity.getResources().getDisplayMetrics().widthPixels ? this.activity.getResources().getDisplayMetrics().widthPixels : this.container.getWidth();
            // The neighbour is set up only when the target changes, so its image loads once per
            // side rather than on every move; reversing direction mid-drag prepares the other
            // side.
            if (pendingIndex != this.indexHolder.element || direction != this.directionHolder.element) {
                this.indexHolder.element = pendingIndex;
                this.directionHolder.element = direction;
                JSONObject nextItem = this.items.optJSONObject(pendingIndex);
                this.nextImage.setVisibility(android.view.View.VISIBLE);
                this.nextImage.setAlpha(0f);
                // It starts 38% of the width off toward the side being revealed, invisible and
                // slightly enlarged.
                this.nextImage.setTranslationX(direction * width * 0.38f);
                this.nextImage.setScaleX(1.025f);
                this.nextImage.setScaleY(1.025f);
                if (nextItem != null) { MainActivity.loadImage(this.nextImage, MainActivity.imageUrlOf(nextItem), this.activity); }
            }
            // Progress reaches 1 at 68% of the width: with width 1000 and dx -340, progress is
            // 0.5, so the current image moves -102px with alpha 0.74 and scale 0.9875, and the
            // next image sits at -129.2+380 = 250.8px with alpha 0.59.
            final float progress = MathUtils.clamp(Math.abs(dx) / (width * 0.68f), 0f, 1f);
            this.currentImage.setTranslationX(dx * 0.30f);
            this.currentImage.setAlpha(1f - 0.52f * progress);
            this.currentImage.setScaleX(1f - 0.025f * progress);
            this.currentImage.setScaleY(this.currentImage.getScaleX());
            // The next image's offset reaches 0 only when dx is a full width toward it (-0.38w +
            // 0.38w).
            this.nextImage.setTranslationX((dx * 0.38f) + (direction * width * 0.38f));
            this.nextImage.setAlpha(Math.min(1f, 0.18f + 0.82f * progress));
            this.nextImage.setScaleX(1.025f - 0.025f * progress);
            this.nextImage.setScaleY(this.nextImage.getScaleX());
            // Title and info layout move by smaller fractions of dx than the images.
            this.titleView.setTranslationX(dx * 0.08f);
            this.titleView.setAlpha(1f - 0.34f * progress);
            this.infoLayout.setTranslationX(dx * 0.035f);
            return true;
        }
        if (action == android.view.MotionEvent.ACTION_UP) {
            final android.view.ViewParent parent = this.container.getParent();
            if (parent != null) { parent.requestDisallowInterceptTouchEvent(false); }
            final float dx = event.getX() - this.startXHolder.element;
            float width = this.container.getWidth() < this.activity.getResources().getDisplayMetrics().widthPixels ? this.activity.getResources().getDisplayMetrics().widthPixels : this.container.getWidth();
            // Release progress uses the full width, not the 68% used while moving.
            final float progress = Math.abs(dx) / width;
            // A slide commits only if a horizontal drag prepared a neighbour and the finger
            // travelled either 14% of the width or 46dp; on a 1080px width, 151.2px is enough.
            if (this.draggingHolder.value && this.indexHolder.element >= 0 && (progress >= 0.14f || Math.abs(dx) >= this.activity.dp(46))) {
                final int pendingIndex = this.indexHolder.element;
                final int direction = this.directionHolder.element;
                final float commitWidth = this.container.getWidth() < this.activity.getResources().getDisplayMetrics().widthPixels ? this.activity.getResources().getDisplayMetrics().widthPixels : this.container.getWidth();
                // Running animations are cancelled first so no two animations drive the same
                // properties.
                this.currentImage.animate().cancel();
                this.nextImage.animate().cancel();
                this.titleView.animate().cancel();
                // Both images animate over 125ms: the old one moves a further 22% of the width in
                // the direction of travel and fades out while the new one settles at rest.
                this.currentImage.animate()
                  .translationX(-direction * commitWidth * 0.22f)
                  .alpha(0f)
                  .scaleX(0.975f)
                  .scaleY(0.975f)
                  .setDuration(125L)
                  .setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator())
                  .start();
                // Only the incoming animation carries the end action, so BannerSlideRunnable runs
                // once, after the new image settles, and receives the pending index, the views and
                // the auto-advance runnable.
                this.nextImage.animate()
                  .translationX(0f)
                  .alpha(1f)
                  .scaleX(1f)
                  .scaleY(1f)
                  .setDuration(125L)
                  .setInterpolator(new android.view.animation.DecelerateInterpolator())
                  .withEndAction(new BannerSlideRunnable(this.positionHolder, pendingIndex, this.nextImage, this.titleView, this.activity, this.currentImage, this.infoLayout, this.items, this.itemCount, this.theme, this.container, this.autoAdvanceRunnable))
                  .start();
                return true;
            }
            // A drag too short to commit springs back and resumes auto-advance after 2.2s.
            if (this.draggingHolder.value) {
                MainActivity.resetSlideViews(this.currentImage, this.nextImage, this.titleView, this.infoLayout, true);
                // Removing before posting keeps at most one auto-advance pending.
                this.container.removeCallbacks(this.autoAdvanceRunnable);
                if (this.itemCount > 1) { this.container.postDelayed(this.autoAdvanceRunnable, 2200L); }
                return true;
            }
            // No horizontal drag happened, so the release counts as a tap: auto-advance resumes
            // after a longer 3.9s and the shown item is opened.
            MainActivity.resetSlideViews(this.currentImage, this.nextImage, this.titleView, this.infoLayout, true);
            this.container.removeCallbacks(this.autoAdvanceRunnable);
            if (this.itemCount > 1) { this.container.postDelayed(this.autoAdvanceRunnable, 3900L); }
            JSONObject current = this.items.optJSONObject(this.positionHolder[0]);
            if (current != null) {
                // An item with an extractable movie opens its details; otherwise link_abs is
                // preferred over link, and if both are blank nothing opens.
                JSONObject movie = MainActivity.extractMovie(current);
                if (movie != null) {
                    this.activity.openTitleDetails(movie);
                } else {
                    String link = current.optString("link_abs");
                    if (StringUtils.isBlank(link)) { link = current.optString("link"); }
                    if (StringUtils.isBlank(link)) { link = null; }
                    if (link != null) { this.activity.openExternalUrl(link, null); }
                }
            }
            return true;
        }
        // A cancel never commits a slide or opens an item; it springs back and resumes
        // auto-advance after 2.2s.
        if (action == android.view.MotionEvent.ACTION_CANCEL) {
            final android.view.ViewParent parent = this.container.getParent();
            if (parent != null) { parent.requestDisallowInterceptTouchEvent(false); }
            MainActivity.resetSlideViews(this.currentImage, this.nextImage, this.titleView, this.infoLayout, true);
            this.container.removeCallbacks(this.autoAdvanceRunnable);
            if (this.itemCount > 1) { this.container.postDelayed(this.autoAdvanceRunnable, 2200L); }
            return true;
        }
        // Other actions, such as extra pointers, are consumed without effect.
        return true;
    }
    public final FloatRef startXHolder;
    public final FloatRef startYHolder;
    /**
     * The index prepared in nextImage, or -1 when none is.
     */
    public final IntRef indexHolder;
    public final IntRef directionHolder;
    /**
     * True once a move has passed the horizontal threshold; on release it chooses between commit,
     * spring-back and tap.
     */
    public final BooleanHolder draggingHolder;
    public final android.widget.FrameLayout container;
    public final BannerAutoSlider autoAdvanceRunnable;
    public final android.widget.ImageView currentImage;
    public final android.widget.ImageView nextImage;
    public final android.widget.TextView titleView;
    public final int itemCount;
    public final MainActivity activity;
    /**
     * One-element array holding the shown item's index; it is read here, never written, and passed
     * to the commit's end action.
     */
    public final int[] positionHolder;
    public final JSONArray items;
    public final android.widget.LinearLayout infoLayout;
    public final ThemeColors.Theme theme;
}
