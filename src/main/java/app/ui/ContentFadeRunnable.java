/*
 * Runs a Producer on the main activity in one of two modes, chosen by which constructor is used.
 * The constructor that takes the producer first sets mode 0, which runs the action and then fades
 * and slides the content view back in. The constructor that takes the activity first sets mode 1,
 * which runs the action with the activity's applyingState flag raised.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import ir.quadetor.app.MainActivity;

public final class ContentFadeRunnable implements Runnable {

    public final int mode;

    public final MainActivity activity;

    public final Producer action;

    public ContentFadeRunnable(Producer producer, MainActivity mainActivity) {
        this.mode = 0;
        this.action = producer;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Producer producer = this.action;
        switch (this.mode) {
            case 0:
                // Runs the action, then slides the content back in
                // The action runs before the view reset so its changes are already in place when
                // the fade-in starts.
                producer.compute();
                if (mainActivity.content == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("content");
                    throw null;
                }
                mainActivity.content.animate().cancel();
                if (mainActivity.content == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("content");
                    throw null;
                }
                mainActivity.content.setAlpha(0.0f);
                if (mainActivity.content == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("content");
                    throw null;
                }
                // Starts 12 dp to the left and fully transparent, so the animation below slides it
                // right into place while it fades in.
                mainActivity.content.setTranslationX(-mainActivity.dp(12));
                if (mainActivity.content == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("content");
                    throw null;
                }
                // Eases to full opacity and zero offset over 155 ms; cancelling first stops an
                // earlier animation from fighting this one.
                mainActivity.content.animate().alpha(1.0f).translationX(0.0f).setDuration(155L).setInterpolator(new DecelerateInterpolator()).start();
                break;
            default:
                // Set only for the duration of the action, so anything that reads applyingState
                // during the action sees true.
                mainActivity.applyingState = true;
                try {
                    producer.compute();
                    break;
                } finally {
                    // Cleared in finally, so an exception from the action cannot leave the flag
                    // stuck at true.
                    mainActivity.applyingState = false;
                }
        }
    }

    /**
     * Only the argument order separates this constructor from the mode-0 one, so swapping the
     * arguments changes the behavior.
     */
    public ContentFadeRunnable(MainActivity mainActivity, Producer producer) {
        this.mode = 1;
        this.activity = mainActivity;
        this.action = producer;
    }
}
