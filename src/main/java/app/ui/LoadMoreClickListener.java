/*
 * Click handler that reads pageState at click time and passes its value plus one to the
 * Transformer stored in loadPage, e.g. 3 when pageState holds 2.
 */
package app.ui;

import android.view.View;

/**
 * Loads the page after the one shown last.
 */
public final class LoadMoreClickListener implements View.OnClickListener {
    public final ValueHolder loadPage;
    public final IntRef pageState;
    public final int kind;

    public LoadMoreClickListener(ValueHolder loadPage, IntRef pageState, int kind) {
        this.loadPage = loadPage;
        this.pageState = pageState;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // An empty holder is reported by name through Intrinsics.
        if (loadPage.value == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadPage");
        }
        ((Transformer) loadPage.value).transform(pageState.element + 1);
    }
}
