package app.ui;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.OnboardingActivity;
import ir.quadetor.app.PlayerActivity;

import java.util.ArrayList;

import org.videolan.libvlc.MediaPlayer;

/**
 * Runs one deferred step chosen by mode on its two arguments.
 */
public final class DispatchTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int mode;

    /**
     * The types of first and second depend on mode; a mismatch throws ClassCastException when the
     * task runs.
     */
    public DispatchTask(Object first, Object second, int mode) {
        this.first = first;
        this.second = second;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 7: {
                ImageView image = (ImageView) this.first;
                Drawable drawable = (Drawable) this.second;
                image.setImageDrawable(drawable);
                // AnimatedImageDrawable is also Animatable, so such a drawable gets the loop
                // setting first and then start.
                if (drawable instanceof AnimatedImageDrawable) {
                    AnimationUtils.setLoopForever((AnimatedImageDrawable) drawable);
                }
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
                return;
            }
            case 9: {
                // Off the UI thread: the account is fetched again (me), then the screen hears of it.
                MainActivity activity = (MainActivity) this.first;
                Object result = new PreloadTask(activity, 0).compute();
                activity.runOnUiThread(() -> {
                    // Loading is hidden before the transformer runs, so it is cleared even if
                    // transform throws.
                    activity.hideLoading();
                    ((Transformer) this.second).transform(result);
                });
                return;
            }
            case 15: {
                // The quick setup's focus step again, once the page's layout has settled.
                OnboardingActivity activity = (OnboardingActivity) this.first;
                View focused = activity.getWindow().getCurrentFocus();
                // With no focused view, the step is skipped.
                if (focused != null) {
                    activity.updateFocusState(focused, (ArrayList<View>) this.second);
                }
                return;
            }
            // Mode 18 reverses the usual order: first is the event, second the activity.
            case 18:
                ((PlayerActivity) this.second).onPlayerEvent((MediaPlayer.Event) this.first);
                return;
            // Mode 20 reads the source from the holder when the task runs, not when it is posted.
            case 19:
                ((PlayerActivity) this.second).focusDialogContent((ScrollView) this.first);
                return;
            case 20:
                // The guest switches to the host's new source.
                ((PlayerActivity) this.first).playSource((String) ((ValueHolder) this.second).value);
                return;
            // Every mode not listed above lands here and needs a View and a Producer.
            default: {
                // Modes 11, 13 and 14: the row shrank on the click; it springs back and its action runs.
                View row = (View) this.first;
                row.animate().scaleX(1.0f).scaleY(1.0f).setDuration(90L).start();
                ((Producer) this.second).compute();
                return;
            }
        }
    }
}
