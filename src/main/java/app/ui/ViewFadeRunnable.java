/*
 * Finishes an animation step on a FrameLayout, with the mode choosing the action. Mode 0 and any
 * other mode animate scale back to 1, over 90 ms and 110 ms, then call onEnd right away. Mode 1
 * detaches the frame from its parent and then calls onEnd if one was given.
 */
package app.ui;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public final class ViewFadeRunnable implements Runnable {

    public final int mode;
    public final FrameLayout frame;
    public final Producer onEnd;

    public ViewFadeRunnable(FrameLayout frame, Producer onEnd, int mode) {
        this.mode = mode;
        this.frame = frame;
        this.onEnd = onEnd;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        FrameLayout frameLayout = this.frame;
        Producer providerVar = this.onEnd;
        switch (i) {
            case 0:
                frameLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(90L).start();
                providerVar.compute();
                break;
            case 1:
                ViewParent parent = frameLayout.getParent();
                // A missing or non-ViewGroup parent skips the removal without an error.
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(frameLayout);
                }
                // Only mode 1 checks onEnd for null; the other modes call it directly.
                if (providerVar != null) {
                    providerVar.compute();
                    break;
                }
                break;
            default:
                frameLayout.animate().scaleX(1.0f).scaleY(1.0f).setDuration(110L).start();
                providerVar.compute();
                break;
        }
    }
}
