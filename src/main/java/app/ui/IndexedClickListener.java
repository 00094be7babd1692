package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

/**
 * Page button that clamps its target so it can never open a page at or below the minimum.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int spanCount;
    public final int count;
    public final int current;
    public final GridLayout grid;
    public final LinearLayout container;
    public final TextView label;
    public final int minimum;
    public final MainActivity activity;
    public final LinkedHashSet selected;
    public final int rowIndex;
    public final String title;
    public final boolean enabled;

    public IndexedClickListener(int current, int minimum, TextView label, MainActivity activity, int spanCount, String title, GridLayout grid, LinearLayout container, LinkedHashSet selected, int rowIndex, int count, boolean enabled) {
        this.current = current;
        this.minimum = minimum;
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
        int page = this.current;
        // Never go to a page at or below the minimum
        if (page <= this.minimum) {
            // For example, with minimum 0 a current value of 0 or less opens page 1.
            page = this.minimum + 1;
        }
        int target = page;
        MainActivity.showGridPage(this.spanCount, this.rowIndex, this.count, target, this.grid, this.container, this.label, this.activity, this.title, this.selected, this.enabled);
    }
}
