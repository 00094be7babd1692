/*
 * Animates a layout back to full scale, then calls onEnd. Mode 0 takes 170 ms with a path
 * interpolator, mode 1 takes 90 ms, and any other mode takes 120 ms with the default interpolator.
 */
package app.ui;

import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

public final class ScaleAnimationRunnable implements Runnable {

    public final int mode;
    public final LinearLayout layout;
    public final Producer onEnd;

    public ScaleAnimationRunnable(LinearLayout layout, Producer onEnd, int mode) {
        this.mode = mode;
        this.layout = layout;
        this.onEnd = onEnd;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        LinearLayout linearLayout = this.layout;
        Producer providerVar = this.onEnd;
        switch (i) {
            case 0:
                linearLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(170L).setInterpolator(new PathInterpolator(0.16f, 1.0f, 0.3f, 1.0f)).start();
                break;
            case 1:
                linearLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(90L).start();
                break;
            default:
                linearLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start();
                break;
        }
        // start() only schedules the animation, so onEnd runs right away rather than when the
        // scale finishes. onEnd must be non-null in every mode.
        providerVar.compute();
    }
}
