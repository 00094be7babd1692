/*
 * Clears an activity's record of the open dialog when a dialog is dismissed, with kind selecting
 * how target is read and which activity type is expected. The identity check leaves currentDialog
 * alone if it already refers to a different dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final Activity activity;
    public final int kind;

    public DismissListener(Activity activity, Object target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Kind 1 passes the dialog itself, while kind 2 and any unlisted kind pass a ValueHolder
        // wrapping it; the casts throw if kind does not match the activity's actual type.
        switch (kind) {
            default:
                // Any kind other than 0, 1 or 2 lands here and expects a PlayerActivity.
                PlayerActivity playerActivity = (PlayerActivity) activity;
                if (playerActivity.currentDialog == (AlertDialog) ((ValueHolder) target).value) {
                    playerActivity.currentDialog = null;
                    break;
                }
                break;
            case 2:
                MainActivity mainActivity = (MainActivity) activity;
                if (mainActivity.currentDialog == (AlertDialog) ((ValueHolder) target).value) {
                    mainActivity.currentDialog = null;
                }
                break;
            case 1:
                MainActivity mainActivity0 = (MainActivity) activity;
                if (mainActivity0.currentDialog == (AlertDialog) target) {
                    mainActivity0.currentDialog = null;
                }
                break;
            // Kind 0 only resets dialogOpen and, when target is a non-null view, posts a
            // ViewRunnable on it after 80ms.
            case 0:
                ((MainActivity) activity).dialogOpen = false;
                View view = (View) target;
                if (view != null) {
                    view.postDelayed(new ViewRunnable(view, 0), 80L);
                }
        }
    }
}
