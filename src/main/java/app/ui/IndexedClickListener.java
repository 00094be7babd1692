/*
 * Click listener that moves the grid to a page. It stores the target page together with the layout
 * and grid state, and on click calls MainActivity.showGridPage with the target raised above a
 * minimum. The selected set is kept by reference, so it reflects changes made before the click.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class IndexedClickListener implements View.OnClickListener {
    public final int pageSize;
    public final int cardH;
    /**
     * Page requested by this control, before the minimum is applied.
     */
    public final int current;
    public final GridLayout grid;
    public final LinearLayout container;
    public final TextView label;
    public final int minimum;
    public final MainActivity activity;
    public final LinkedHashSet selected;
    public final int cardW;
    public final String listKey;
    public final boolean showAll;

    public IndexedClickListener(int current, int minimum, TextView label, MainActivity activity, int pageSize, String listKey, GridLayout grid, LinearLayout container, LinkedHashSet selected, int cardW, int cardH, boolean showAll) {
        this.current = current;
        this.minimum = minimum;
        this.label = label;
        this.activity = activity;
        this.pageSize = pageSize;
        this.listKey = listKey;
        this.grid = grid;
        this.container = container;
        this.selected = selected;
        this.cardW = cardW;
        this.cardH = cardH;
        this.showAll = showAll;
    }

    @Override
    public final void onClick(View view) {
        int page = this.current;
        // Never go to a page at or below the minimum
        if (page <= this.minimum) {
            // Raises the target to exactly one past the minimum: with minimum 0, a current of 0 or
            // -2 opens page 1, while a current of 3 opens page 3 unchanged.
            page = this.minimum + 1;
        }
        MainActivity.showGridPage(this.pageSize, this.cardW, this.cardH, page, this.grid, this.container, this.label, this.activity, this.listKey, this.selected, this.showAll);
    }
}
