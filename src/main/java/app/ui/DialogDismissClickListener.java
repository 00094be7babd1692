/*
 * Click listener that closes the AlertDialog stored in a shared ValueHolder. Each numbered case
 * and the default branch run the same steps: read the holder, report a null value under the name
 * "dialog", cast to AlertDialog and dismiss it. The mode therefore changes nothing about what a
 * click does.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    /**
     * Only selects a switch branch; since every branch dismisses the same dialog, any int value,
     * including ones above 10, gives the same result.
     */
    public final int mode;
    /**
     * Shared with the code that builds the dialog; it must hold an AlertDialog by the time a click
     * arrives.
     */
    public final ValueHolder holder;

    /**
     * Argument order is holder first, then mode, although the fields are assigned in the reverse
     * order.
     */
    public DialogDismissClickListener(ValueHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ValueHolder holder = this.holder;
        // Cases 0 through 10 and default are identical, so adding a new mode needs no new branch
        // to keep this behavior.
        switch (mode) {
            case 0: {
                // The holder is read at click time rather than at construction, so the dialog may
                // be stored into it after this listener is created.
                Object dialog = holder.value;
                // A null value is passed to Intrinsics with the property name "dialog"; a non-null
                // value that is not an AlertDialog fails at the cast below with
                // ClassCastException.
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 1: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 2: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 3: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 4: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 5: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 6: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 7: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 8: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 9: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            case 10: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
            // Reached by any mode outside 0 to 10 and does the same as case 0.
            default: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return;
            }
        }
    }
}
