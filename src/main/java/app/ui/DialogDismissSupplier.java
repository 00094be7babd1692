/*
 * Holds a ValueHolder and a mode, and on compute() closes the AlertDialog stored in that holder,
 * then hands back the shared EmptyResult instance instead of any data.
 */
package app.ui;

import android.app.AlertDialog;

/**
 * Producer that dismisses the dialog held in the holder, in every mode.
 */
public final class DialogDismissSupplier implements Producer {
    public final ValueHolder holder;
    public final int mode;

    public DialogDismissSupplier(ValueHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final Object compute() {
        // The same singleton is returned from both branches, so callers receive a fixed marker.
        EmptyResult emptyResult = EmptyResult.instance;
        ValueHolder holder = this.holder;
        switch (mode) {
            case 0:
            case 1: {
                Object dialog = holder.value;
                // A null holder means the dialog was never stored; it is reported under the name
                // "dialog" before the cast.
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return emptyResult;
            }
            default: {
                Object dialog = holder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                }
                ((AlertDialog) dialog).dismiss();
                return emptyResult;
            }
        }
    }
}
