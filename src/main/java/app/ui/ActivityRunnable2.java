/*
 * Runnable whose kind, fixed at construction, picks one of seven actions on target, which is cast
 * to the type that kind expects. The actions are: reloading auth config, refreshing the downloads
 * list, scrolling a row, running a Producer or a SectionRenderer, resetting a frame's scale, or
 * detaching a scroll view's touch listener. A target of the wrong type for its kind fails with
 * ClassCastException when run.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.ScrollView;

import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.DownloadsActivity;

public final class ActivityRunnable2 implements Runnable {
    public final int kind;
    public final Object target;

    public ActivityRunnable2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AuthActivity authActivity = (AuthActivity) this.target;
                // Posted callbacks can run after the activity has closed, so loadAuthConfig() only runs
                // while it is still alive.
                if (!authActivity.isFinishing() && !authActivity.isDestroyed()) {
                    authActivity.loadAuthConfig();
                }
                break;
            }
            case 1:
                DownloadsActivity.refreshList((DownloadsActivity) this.target);
                break;
            case 2: {
                ((ScrollRowView) this.target).fullScroll(66);
                break;
            }
            case 3: {
                ((Producer) this.target).compute();
                break;
            }
            case 4: {
                ((FrameLayout) this.target).animate().scaleX(1.0f).scaleY(1.0f).setDuration(70L).start();
                break;
            }
            case 5: {
                ValueHolder valueHolder = (ValueHolder) this.target;
                ScrollView scrollView = (ScrollView) valueHolder.value;
                if (scrollView != null) {
                    scrollView.setOnTouchListener(null);
                }
                // The holder is emptied too, so a second run finds null and skips the listener
                // reset.
                valueHolder.value = null;
                break;
            }
            default: {
                ((SectionRenderer) this.target).compute();
                break;
            }
        }
    }
}
