/*
 * Click listener that stores thirteen values given at construction and, on each click, passes all
 * of them to MainActivity.loadSearchPage. It keeps no other state.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class ShareClickListener implements View.OnClickListener {
    public final int kind;
    public final int count;
    public final int columns;
    public final int rows;
    public final GridLayout grid;
    public final LinearLayout primaryLayout;
    public final LinearLayout container;
    public final TextView label;
    public final MainActivity activity;
    public final String title;
    public final String subtitle;
    /**
     * The set is stored by reference, so items added to or removed from it after construction are
     * what loadSearchPage sees on click.
     */
    public final LinkedHashSet selected;
    public final boolean enabled;

    public ShareClickListener(int kind, int count, int columns, int rows, GridLayout grid, LinearLayout primaryLayout, LinearLayout container, TextView label, MainActivity activity, String title, String subtitle, LinkedHashSet selected, boolean enabled) {
        this.kind = kind;
        this.label = label;
        this.activity = activity;
        this.count = count;
        this.title = title;
        this.subtitle = subtitle;
        this.primaryLayout = primaryLayout;
        this.grid = grid;
        this.container = container;
        this.selected = selected;
        this.columns = columns;
        this.rows = rows;
        this.enabled = enabled;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LinearLayout primaryLayout = this.primaryLayout;
        GridLayout grid = this.grid;
        LinearLayout container = this.container;
        LinkedHashSet selected = this.selected;
        // The argument order differs from the constructor: count, columns and rows come before
        // kind, while the rest keep the constructor's order. Any change to either signature must
        // keep them aligned.
        MainActivity.loadSearchPage(this.count, this.columns, this.rows, this.kind, grid, primaryLayout, container, this.label, this.activity, this.title, this.subtitle, selected, this.enabled);
    }
}
