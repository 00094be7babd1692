/*
 * Loads the stored page again through a fresh PageLoadSupplier; kind is not used in the click.
 */
package app.ui;

import android.view.View;

/**
 * Loads the given page again; both kinds do the same.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final ValueHolder loadPage;
    public final int page;
    public final int kind;

    public RetryClickListener(ValueHolder loadPage, int page, int kind) {
        this.loadPage = loadPage;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // compute is called for its effect and its return value is dropped.
        new PageLoadSupplier(loadPage, page, 0).compute();
    }
}
