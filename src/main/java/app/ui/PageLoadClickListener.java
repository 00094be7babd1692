/*
 * On click, asks the page loader held in a shared holder to load the next page number after the
 * range this listener was built with.
 */
package app.ui;

import android.view.View;

public final class PageLoadClickListener implements View.OnClickListener {
    public final ValueHolder holder;
    public final int from;
    public final int to;

    public PageLoadClickListener(ValueHolder holder, int from, int to) {
        this.holder = holder;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void onClick(View view) {
        Object value;
        if ((value = this.holder.value) != null) {
            ((Transformer)value).transform((this.from <= this.to) ? (this.to + 1) : this.from);
            return;
        }
        // Clicking before the loader is stored in the holder throws an uninitialized-property
        // error.
        Intrinsics.throwUninitializedPropertyAccessException("loadPage");
        throw null;
    }
}
