/*
 * A Runnable that acts on one LinearLayout. Mode 0 animates its scale back to 1 over 90 ms, mode 1
 * detaches it, and any other mode animates back to 1 over 95 ms.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

// Mode 1 detaches the view from its parent; the other modes restore its scale.
public final class ViewAnimator implements Runnable {
    public final int mode;
    public final LinearLayout view;

    public ViewAnimator(LinearLayout linearLayout, int i) {
        this.mode = i;
        this.view = linearLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View view = this.view;
        switch (this.mode) {
            case 0:
                // Animates from whatever scale the view currently has to full size on both axes.
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(90L).start();
                break;
            case 1:
                ViewParent parent = view.getParent();
                // The parent may be null or a ViewParent that is not a ViewGroup. Either way
                // nothing is removed, so running mode 1 twice is harmless.
                ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (viewGroup != null) {
                    viewGroup.removeView(view);
                }
                break;
            default:
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(95L).start();
                break;
        }
    }
}
