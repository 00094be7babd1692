/*
 * Three stages of a transient overlay on the player screen, each posting the next: mode 0 waits
 * 3300 ms, mode 1 fades the layout to zero alpha while moving it up 8 dp over 220 ms, and mode 2,
 * run as the animation's end action, removes the layout from PlayerActivity.root.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import ir.quadetor.app.PlayerActivity;

public final class PlayerOverlayTask implements Runnable {
    public final int mode;
    public final LinearLayout layout;
    public final PlayerActivity activity;

    public PlayerOverlayTask(LinearLayout layout, PlayerActivity activity, int mode) {
        this.mode = mode;
        this.layout = layout;
        this.activity = activity;
    }

    /**
     * Always builds the final stage, mode 2; the animation's end action uses it.
     */
    public PlayerOverlayTask(PlayerActivity activity, LinearLayout layout) {
        this.mode = 2;
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void run() {
        LinearLayout linearLayout = this.layout;
        PlayerActivity playerActivity = this.activity;
        switch (mode) {
            case 0:
                // Hide the overlay after a delay.
                linearLayout.postDelayed(new PlayerOverlayTask(linearLayout, playerActivity, 1), 3300L);
                return;
            case 1:
                // Fade out and slide up, then remove the overlay.
                linearLayout.animate().alpha(0.0f).translationY(-(float) playerActivity.dp(8)).setDuration(220L).withEndAction(new PlayerOverlayTask(playerActivity, linearLayout)).start();
                return;
            default:
                // Removal errors, such as an unset root or a view already gone, are swallowed so
                // closing the overlay never crashes the player.
                try {
                    ViewGroup viewGroup = playerActivity.root;
                    if (viewGroup == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                    }
                    viewGroup.removeView(linearLayout);
                    return;
                } catch (Throwable ignored) {
                    return;
                }
        }
    }
}
