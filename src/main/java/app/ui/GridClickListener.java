package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

/**
 * Click handler that requests a grid page.
 */
public final class GridClickListener implements View.OnClickListener {

    public final int requestedPage;
    public final int currentPage;
    public final TextView statusText;
    public final MainActivity activity;
    public final String query;
    public final String filter;
    public final GridLayout grid;
    public final LinearLayout container;
    public final LinkedHashSet loadedKeys;
    public final int spanCount;
    public final int cellWidth;

    public GridClickListener(int requestedPage, int currentPage, TextView statusText, MainActivity activity, String query, String filter, GridLayout grid, LinearLayout container, LinkedHashSet loadedKeys, int spanCount, int cellWidth) {
        this.requestedPage = requestedPage;
        this.currentPage = currentPage;
        this.statusText = statusText;
        this.activity = activity;
        this.query = query;
        this.filter = filter;
        this.grid = grid;
        this.container = container;
        this.loadedKeys = loadedKeys;
        this.spanCount = spanCount;
        this.cellWidth = cellWidth;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = MainActivity.initToken;
        int i2 = this.requestedPage;
        int i3 = this.currentPage;
        // never go back to a page at or before the current one
        int i4 = i2 <= i3 ? i3 + 1 : i2;
        MainActivity.loadGridPage(this.spanCount, this.cellWidth, i4, this.grid, this.container, this.statusText, this.activity, this.query, this.filter, this.loadedKeys);
    }
}
