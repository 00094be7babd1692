package app.ui;

import ir.quadetor.app.PlayerActivity;

/**
 * Delayed state apply that only acts for the latest scheduled token.
 */
public final class PlayerStateRunnable implements Runnable {

    public final PlayerActivity activity;
    public final int token;

    public PlayerStateRunnable(PlayerActivity activity, int token) {
        this.activity = activity;
        this.token = token;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlayerActivity playerActivity = this.activity;
        // skip if the activity is gone or a newer request replaced this one
        if (playerActivity.isFinishing() || playerActivity.isDestroyed() || this.token != playerActivity.scheduledToken) {
            return;
        }
        playerActivity.applyState(playerActivity.pendingState);
    }
}
