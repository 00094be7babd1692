package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

/**
 * Click handler for one grid page button; it keeps every argument that showGridPage needs so the
 * page can be redrawn on click without reading outside state.
 */
public final class GridItemClickListener implements View.OnClickListener {
    public final int count;
    public final GridLayout grid;
    public final LinearLayout container;
    public final MainActivity activity;
    public final int spanCount;
    public final LinkedHashSet selected;
    public final int position;
    public final TextView label;
    public final int rowIndex;
    public final String title;
    public final boolean enabled;

    public GridItemClickListener(int position, int spanCount, int rowIndex, int count, GridLayout grid, LinearLayout container, TextView label, MainActivity activity, String title, LinkedHashSet selected, boolean enabled) {
        this.position = position;
        this.label = label;
        this.activity = activity;
        this.spanCount = spanCount;
        this.title = title;
        this.grid = grid;
        this.container = container;
        this.selected = selected;
        this.rowIndex = rowIndex;
        this.count = count;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        // Passes the page number stored when the listener was built, so each button always opens
        // the page it was made for.
        MainActivity.showGridPage(this.spanCount, this.rowIndex, this.count, this.position, this.grid, this.container, this.label, this.activity, this.title, this.selected, this.enabled);
    }
}
