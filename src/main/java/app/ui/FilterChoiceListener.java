/*
 * Applies a choice from a filter dialog: the tapped item's key becomes the value in filterState,
 * and the stored reload action runs only when that value changed.
 */
package app.ui;

import android.content.DialogInterface;

import java.util.List;

public final class FilterChoiceListener implements DialogInterface.OnClickListener {
    public final ValueHolder filterState;
    public final List items;
    public final ValueHolder reloader;

    public FilterChoiceListener(List items, ValueHolder filterState, ValueHolder reloader) {
        this.items = items;
        this.filterState = filterState;
        this.reloader = reloader;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // getOrNull returns null for an index outside the list, so such a tap, like an item with a
        // null key, selects "all".
        DialogOption dialogOption = (DialogOption) CollectionUtils.getOrNull(this.items, which);
        String str = dialogOption != null ? (String) dialogOption.first : null;
        if (str == null) {
            str = "all";
        }
        dialog.dismiss();
        ValueHolder valueHolder = this.filterState;
        if (!Intrinsics.areEqual(valueHolder.value, str)) {
            valueHolder.value = str;
            Object obj = this.reloader.value;
            // Throws if no reload action was stored before the dialog is used.
            if (obj == null) {
                Intrinsics.throwUninitializedPropertyAccessException("reload");
                throw null;
            }
            ((Producer) obj).compute();
        }
    }
}
