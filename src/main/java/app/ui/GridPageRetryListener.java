package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

/**
 * Click handler for the grid page's retry button. It forwards its stored state to
 * MainActivity.loadGridPage, which loads page again.
 */
public final class GridPageRetryListener implements View.OnClickListener {
    public final int page;
    public final TextView view;
    public final MainActivity activity;

    public final String category;
    public final String query;
    public final GridLayout grid;
    public final LinearLayout container;

    /**
     * The shared seen set is passed on as is, so items already shown can be recognised across
     * pages.
     */
    public final LinkedHashSet seen;
    public final int cardWidth;
    public final int cardHeight;


    /**
     * Parameter order differs from field order. category and query are both String, so swapping
     * them at a call site still compiles.
     */
    public GridPageRetryListener(int page, int cardWidth, int cardHeight, GridLayout gridLayout, LinearLayout linearLayout, TextView textView, MainActivity mainActivity, String category, String query, LinkedHashSet seen) {
        this.page = page;
        this.view = textView;
        this.activity = mainActivity;
        this.category = category;
        this.query = query;
        this.grid = gridLayout;
        this.container = linearLayout;
        this.seen = seen;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Retries the same page number it was built with; nothing here advances or resets it.
        TextView textView = this.view;
        String category = this.category;
        String query = this.query;
        GridLayout gridLayout = this.grid;
        LinearLayout linearLayout = this.container;
        LinkedHashSet seenItems = this.seen;
        MainActivity mainActivity = this.activity;
        // Argument order must match loadGridPage's signature. Two int fields sit next to page, so
        // swapping them would still compile.
        MainActivity.loadGridPage(this.cardWidth, this.cardHeight, this.page, gridLayout, linearLayout, textView, mainActivity, category, query, seenItems);
    }
}
