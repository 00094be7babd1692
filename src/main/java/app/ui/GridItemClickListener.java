/*
 * Click listener that captures everything needed to render one page of the grid and, on each
 * click, calls MainActivity.showGridPage with the stored page position. Nothing changes between
 * clicks, so the same control always opens the same page. The selected set is stored by reference,
 * so changes made to it elsewhere are visible at click time.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class GridItemClickListener implements View.OnClickListener {
    public final int cardH;
    public final GridLayout grid;
    public final LinearLayout container;
    public final MainActivity activity;
    public final int pageSize;
    public final LinkedHashSet selected;
    public final int position;
    public final TextView label;
    public final int cardW;
    public final String listKey;
    public final boolean showAll;

    public GridItemClickListener(int position, int pageSize, int cardW, int cardH, GridLayout grid, LinearLayout container, TextView label, MainActivity activity, String listKey, LinkedHashSet selected, boolean showAll) {
        this.position = position;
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
        // The argument order here differs from the constructor's, so any new parameter must be
        // matched by name, not by position.
        MainActivity.showGridPage(this.pageSize, this.cardW, this.cardH, this.position, this.grid, this.container, this.label, this.activity, this.listKey, this.selected, this.showAll);
    }
}
