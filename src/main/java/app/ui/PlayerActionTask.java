package app.ui;

import ir.quadetor.app.PlayerActivity;

/**
 * One action of the player's controls and panels.
 */
public final class PlayerActionTask implements Producer {
    public final PlayerActivity player;
    public final int action;

    public PlayerActionTask(PlayerActivity player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public final Object compute() {
        throw new UnsupportedOperationException("S8");
    }
}
