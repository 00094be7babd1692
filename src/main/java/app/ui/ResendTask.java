package app.ui;

import ir.quadetor.app.PlayerActivity;

/**
 * Sends the host's playback state once more after a refused send (SequenceResultHandler).
 */
public final class ResendTask implements Runnable {
    public final int attempt;
    public final PlayerActivity player;
    public final String type;

    public ResendTask(int attempt, PlayerActivity player, String type) {
        this.attempt = attempt;
        this.player = player;
        this.type = type;
    }

    @Override
    public final void run() {
        // Room and host status are checked again when the task runs, since either may have changed
        // during the delay.
        if (player.inRoom && player.isHost) {
            // The attempt number goes up by one on each resend.
            player.sendPartyState(type, attempt + 1);
        }
    }
}
