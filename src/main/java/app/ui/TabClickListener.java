/*
 * Click handler for one tab that records its own index in a shared IntRef and then hands the click
 * to MainActivity.selectTab. Every view reference that selectTab needs is captured at
 * construction.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import java.util.ArrayList;

public final class TabClickListener implements View.OnClickListener {

    public final IntRef holder;
    public final int index;
    public final LinearLayout container;
    public final ArrayList items;
    public final boolean selected;
    public final LinearLayout row;
    public final GridLayout grid;
    public final MainActivity activity;
    public final ScrollRowView state;
    public final LinearLayout footer;

    public TabClickListener(IntRef holder, int index, LinearLayout container, ArrayList items, boolean selected, LinearLayout row, GridLayout grid, MainActivity activity, ScrollRowView state, LinearLayout footer) {
        this.holder = holder;
        this.index = index;
        this.container = container;
        this.items = items;
        this.selected = selected;
        this.row = row;
        this.grid = grid;
        this.activity = activity;
        this.state = state;
        this.footer = footer;
    }

    @Override
    public final void onClick(View view) {
        // The index is written into the shared holder before the call, so selectTab reads the
        // newly clicked tab through holder; swapping these two lines would pass the previous
        // selection.
        holder.element = index;
        MainActivity.selectTab(container, items, holder, selected, row, grid, activity, state, footer);
    }
}
