package app.ui;

import android.animation.ValueAnimator;

/**
 * Moves the menu icon between its three lines and its cross.
 */
public final class PropertyAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final MenuIconView view;
    public final int mode;

    public PropertyAnimatorListener(MenuIconView view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values; any other type fails this cast.
        this.view.progress = (Float) animation.getAnimatedValue();
        // invalidate makes the view redraw at the new progress.
        this.view.invalidate();
    }
}
