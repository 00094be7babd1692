package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.MainActivity;
import org.json.JSONObject;

/**
 * Mode 0 gives the field of the sign-in screen's TV text dialog the keyboard once the dialog is up;
 * mode 8 merges a boot reply over the cached boot config, stores it and hands it to the handler
 * on the UI thread; mode 9 lets a pressed section chip go and shows its section.
 */
public final class ActivityRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    /**
     * The types of first, second and third depend on mode; a mismatch throws ClassCastException
     * only when the runnable runs.
     */
    public ActivityRunnable(Object first, Object second, Object third, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }

    public ActivityRunnable(AlertDialog dialog, EditText field, AuthActivity activity) {
        this(dialog, field, activity, 0);
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                AuthActivity activity = (AuthActivity) this.third;
                // This runs after it was posted, so focus is given only while the dialog still
                // shows and the activity is still alive.
                if (((AlertDialog) this.first).isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
                    activity.focusInput((EditText) this.second);
                }
                return;
            }
            // Mode 7: the pressed view springs back to full size and the item opens at once,
            // without waiting for the animation.
            case 7: {
                ((View) this.first).animate().scaleX(1.0f).scaleY(1.0f).setDuration(90L).start();
                ((MainActivity) this.second).openItem((JSONObject) this.third);
                return;
            }
            case 8: {
                MainActivity activity = (MainActivity) this.first;
                JSONObject merged = activity.storeBootConfig((JSONObject) this.second);
                // Merging and storing happen on the calling thread. Only the handler call moves to
                // the UI thread, with the merged result captured.
                activity.runOnUiThread(() -> ((MainActivityHandler) this.third).transform(merged));
                return;
            }
            // Every mode other than 0, 7 and 8 lands here and needs an ImageView, a FrameLayout
            // and a SectionRenderer.
            default: {
                ImageView arrow = (ImageView) this.first;
                FrameLayout card = (FrameLayout) this.second;
                card.animate().scaleX(1.0f).scaleY(1.0f).setDuration(90).start();
                arrow.setRotation(0.0f);
                ((SectionRenderer) this.third).compute();
                return;
            }
        }
    }
}
