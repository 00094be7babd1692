package app.ui;

import android.view.View;

import ir.quadetor.app.MainActivity;

public final class PageLoadClickListener implements View.OnClickListener {
    public final ValueHolder holder;
    public final int from;
    public final int to;

    public PageLoadClickListener(ValueHolder ref, int n, int n2) {
        this.holder = ref;
        this.from = n;
        this.to = n2;
    }

    @Override
    public final void onClick(View view) {
        int w1 = MainActivity.companionState;
        Object value;
        if ((value = this.holder.value) != null) {
            ((Transformer)value).transform((this.from <= this.to) ? (this.to + 1) : this.from);
            return;
        }
        // The loadPage callback must be set before clicking; if it is null, an exception is
        // thrown.
        Intrinsics.throwUninitializedPropertyAccessException("loadPage");
        throw null;
    }
}
