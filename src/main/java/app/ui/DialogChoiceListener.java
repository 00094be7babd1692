/*
 * Dialog click handler that clears the player's pending-choice flag and then plays the entry index
 * captured at construction, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

import ir.quadetor.app.PlayerActivity;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int choice;
    public final PlayerActivity activity;

    public DialogChoiceListener(PlayerActivity playerActivity, int choice) {
        this.activity = playerActivity;
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        PlayerActivity playerActivity = this.activity;
        // Cleared before playEntry runs, so anything that call does already sees the flag as
        // false.
        playerActivity.choicePending = false;
        playerActivity.playEntry(this.choice);
    }
}
