/*
 * Click handler that asks MainActivity.loadGridPage to load a further page into a section grid. It
 * passes along the card size, grid, container, status text, section key and title, and the set of
 * already loaded keys.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class GridClickListener implements View.OnClickListener {

    public final int requestedPage;
    public final int currentPage;
    public final TextView statusText;
    public final MainActivity activity;
    public final String sectionKey;
    public final String sectionTitle;
    public final GridLayout grid;
    public final LinearLayout container;
    /**
     * The loaded-keys set is passed as the same object, shared with the loader.
     */
    public final LinkedHashSet loadedKeys;
    public final int cardWidth;
    public final int cardHeight;

    public GridClickListener(int requestedPage, int currentPage, TextView statusText, MainActivity activity, String sectionKey, String sectionTitle, GridLayout grid, LinearLayout container, LinkedHashSet loadedKeys, int cardWidth, int cardHeight) {
        this.requestedPage = requestedPage;
        this.currentPage = currentPage;
        this.statusText = statusText;
        this.activity = activity;
        this.sectionKey = sectionKey;
        this.sectionTitle = sectionTitle;
        this.grid = grid;
        this.container = container;
        this.loadedKeys = loadedKeys;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // never go back to a page at or before the current one
        int page = this.requestedPage <= this.currentPage ? this.currentPage + 1 : this.requestedPage;
        MainActivity.loadGridPage(this.cardWidth, this.cardHeight, page, this.grid, this.container, this.statusText, this.activity, this.sectionKey, this.sectionTitle, this.loadedKeys);
    }
}
