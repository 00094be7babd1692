/*
 * Runnable that performs one of three actions on a view, chosen by kind: request focus, detach the
 * view from its parent, or fade it out.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewRunnable(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        View view = this.view;
        switch (this.kind) {
            case 0:
                // Focus is requested only while the view is shown on screen; otherwise nothing
                // happens.
                if (view.isShown()) {
                    view.requestFocus();
                    return;
                }
                return;
            case 1:
                ViewParent parent = view.getParent();
                // The view is detached only when its parent is a ViewGroup; a view with no parent
                // is left alone.
                ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (group != null) {
                    group.removeView(view);
                    return;
                }
                return;
            default:
                // Any other kind fades the view to 18% opacity over 1150 ms and resets its scale
                // to 1.
                view.animate().alpha(0.18f).scaleX(1.0f).scaleY(1.0f).setDuration(1150L).start();
                return;
        }
    }
}
