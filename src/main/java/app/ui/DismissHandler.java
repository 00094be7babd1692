/*
 * Clears a host activity's dialog references when a dialog is dismissed, and mode chooses the
 * target: 0 clears the player's current dialog, 1 clears the player's panel dialog, view and
 * items, and any other value clears the auth activity's input dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.PlayerActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Activity activity;

    public DismissHandler(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                ((PlayerActivity) this.activity).currentDialog = null;
                break;
            case 1:
                PlayerActivity playerActivity = (PlayerActivity) this.activity;
                playerActivity.panelDialog = null;
                playerActivity.panelView = null;
                playerActivity.panelItems = null;
                // Called only after the three panel fields are nulled, so onPanelDismissed already
                // sees no panel.
                playerActivity.onPanelDismissed();
                break;
            default:
                ((AuthActivity) this.activity).inputDialog = null;
                break;
        }
    }
}
