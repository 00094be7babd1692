/*
 * Sizes a view inside a frame to a fraction of the frame's current width, with a floor of 8 dp. It
 * sets full height and gravity 3, which is Gravity.LEFT.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;

import ir.quadetor.app.MainActivity;

public final class WidthRunnable implements Runnable {
    public final FrameLayout frame;
    public final float ratio;

    public final MainActivity activity;
    public final View view;

    public WidthRunnable(FrameLayout frameLayout, float f, MainActivity mainActivity, View view) {
        this.frame = frameLayout;
        this.ratio = f;
        this.activity = mainActivity;
        this.view = view;
    }

    @Override
    public final void run() {
        // A 400 px frame at ratio 0.25 gives 100 px. Before layout the width is 0, so the result
        // is 0 and the minimum applies.
        int n = MathUtils.roundToInt((float)this.frame.getWidth() * this.ratio);
        int minWidth = activity.dp(8);
        // The floor keeps the view visible: 400 px at ratio 0.01 gives 4 px, which is raised to
        // dp(8).
        if (n < minWidth) { n = minWidth; }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(n, -1, 3);
        this.view.setLayoutParams(layoutParams);
    }
}
