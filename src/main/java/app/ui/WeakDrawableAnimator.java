/*
 * Runs on each frame of the shared shimmer animator: copies the animated value into every
 * ShimmerDrawable still reachable and asks it to redraw, and removes references whose drawable has
 * been collected.
 */
package app.ui;

import android.animation.ValueAnimator;

import java.lang.ref.WeakReference;

/**
 * Moves the band of every registered shimmer; the shared animator stops once none is left.
 */
public final class WeakDrawableAnimator implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        // All reads and changes of the instance list and the animator field in this update happen
        // while holding this lock.
        synchronized (ShimmerDrawable.animatorHolder) {
            for (WeakReference<ShimmerDrawable> ref : ShimmerDrawable.instances) {
                ShimmerDrawable drawable = ref.get();
                if (drawable == null) {
                    ShimmerDrawable.instances.remove(ref);
                } else {
                    drawable.progress = progress;
                    drawable.invalidateSelf();
                }
            }
            if (ShimmerDrawable.instances.isEmpty() && ShimmerDrawable.animator != null) {
                ShimmerDrawable.animator.cancel();
                ShimmerDrawable.animator = null;
            }
        }
    }
}
