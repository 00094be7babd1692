/*
 * Runnable that performs one of two actions on a PlayerActivity, chosen by which constructor built
 * it. One seeks the player's MediaPlayer to timeMs and then reports the message through
 * onSeekCompleted. The other clears pendingRestore, restores the JSON snapshot at timeMs and
 * refreshes the player UI.
 */
package app.ui;

import ir.quadetor.app.PlayerActivity;

import org.json.JSONObject;
import org.videolan.libvlc.MediaPlayer;

public final class PlayerPositionTask implements Runnable {
    /**
     * 0 selects the seek path and 1 the snapshot restore; run treats any value other than 0 as a
     * restore.
     */
    public final int kind;
    public final Object payload;
    public final PlayerActivity player;
    public final long timeMs;

    public PlayerPositionTask(PlayerActivity player, long timeMs, String message) {
        this.kind = 0;
        this.player = player;
        this.timeMs = timeMs;
        this.payload = message;
    }

    public PlayerPositionTask(PlayerActivity player, JSONObject snapshot, long timeMs) {
        this.kind = 1;
        this.player = player;
        this.payload = snapshot;
        this.timeMs = timeMs;
    }

    @Override public final void run() {
        PlayerActivity playerActivity = this.player;
        switch(this.kind) {
            case 0: {
                // Any seek failure is swallowed and a null mediaPlayer skips the seek, so
                // onSeekCompleted is still called with the message either way.
                try {
                    MediaPlayer mediaPlayer = playerActivity.mediaPlayer;
                    if(mediaPlayer != null) {
                        mediaPlayer.setTime(this.timeMs);
                    }
                }
                catch(Throwable ignored) {
                }
                playerActivity.onSeekCompleted(((String)this.payload));
                return;
            }
            default: {
                playerActivity.pendingRestore = false;
                playerActivity.restoreSnapshot(this.timeMs, (JSONObject)this.payload);
                playerActivity.updatePlayerUi();
                return;
            }
        }
    }
}
