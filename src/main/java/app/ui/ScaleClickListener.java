/*
 * Click listener that briefly shrinks a LinearLayout. When the shrink ends, it hands the layout
 * and the Producer to a ScaleAnimationRunnable.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

public final class ScaleClickListener implements View.OnClickListener {
    public final int mode;
    public final LinearLayout layout;
    public final Producer action;

    public ScaleClickListener(LinearLayout linearLayout, Producer producer, int mode) {
        this.mode = mode;
        this.layout = linearLayout;
        this.action = producer;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Producer producer = this.action;
        LinearLayout linearLayout = this.layout;
        // Mode 0 scales to 0.95 over 55 ms, mode 1 to 0.965 over 70 ms, and any other value to
        // 0.965 over 60 ms. Each passes a different mode to the end runnable: 1, 0 and 2
        // respectively.
        switch (this.mode) {
            case 0:
                // Cancelling first means the end action of an earlier tap does not run when a
                // second tap arrives mid-animation.
                linearLayout.animate().cancel();
                linearLayout.animate().scaleX(0.95f).scaleY(0.95f).setDuration(55L).withEndAction(new ScaleAnimationRunnable(linearLayout, producer, 1)).start();
                break;
            case 1:
                linearLayout.animate().cancel();
                linearLayout.animate().scaleX(0.965f).scaleY(0.965f).setDuration(70L).withEndAction(new ScaleAnimationRunnable(linearLayout, producer, 0)).start();
                break;
            default:
                linearLayout.animate().cancel();
                linearLayout.animate().scaleX(0.965f).scaleY(0.965f).setDuration(60L).withEndAction(new ScaleAnimationRunnable(linearLayout, producer, 2)).start();
                break;
        }
    }
}
