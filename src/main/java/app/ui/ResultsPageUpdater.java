/*
 * Applies one loaded page of a content list to the grid on the UI thread. The seen set of item
 * keys is shared with the listeners it installs, so cards already shown are not added again by
 * later pages. On success it clears or extends the grid, adds one card per new key, and points the
 * button at a PageClickListener or hides it. On failure the button becomes a retry through
 * ShareClickListener carrying the same page and append flag. refreshContainer runs last in both
 * cases.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs on the UI thread after a page of a content-type list arrives: adds its cards and turns the
 * button into "more" (or hides it), or into a retry of the same page when the load failed.
 */
public final class ResultsPageUpdater implements Runnable {
    public final LinearLayout list;
    public final TextView button;
    /**
     * Unboxed in run, so it must be non-null.
     */
    public final Boolean success;
    public final JSONObject response;
    public final GridLayout grid;
    public final LinearLayout footer;
    public final MainActivity activity;
    public final String query;
    public final LinkedHashSet<String> seen;
    public final int page;
    public final int pageSize;
    public final int cardW;
    public final boolean append;
    public final int cardH;
    public final String type;

    public ResultsPageUpdater(LinearLayout list, TextView button, Boolean success, JSONObject response, GridLayout grid, LinearLayout footer, MainActivity activity, String message, String query, LinkedHashSet<String> seen, int page, int pageSize, int cardW, boolean append, int cardH, String type) {
        this.list = list;
        this.button = button;
        this.success = success;
        this.response = response;
        this.grid = grid;
        this.footer = footer;
        this.activity = activity;
        this.query = query;
        this.seen = seen;
        this.page = page;
        this.pageSize = pageSize;
        this.cardW = cardW;
        this.append = append;
        this.cardH = cardH;
        this.type = type;
    }

    @Override
    public void run() {
        // The button is enabled before either branch, so it can be tapped whether it becomes
        // "more" or "retry".
        this.button.setEnabled(true);
        // The footer holds only the empty or error message of the last load.
        this.footer.removeAllViews();
        if (this.success && this.response != null) {
            // A non-append load replaces the list; clearing seen as well lets items of the
            // previous list appear again.
            if (!this.append) {
                this.grid.removeAllViews();
                this.seen.clear();
            }
            JSONArray items = this.response.optJSONArray("items");
            int added = 0;
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // seen.add returns false for a key already present, so repeats from this or
                // earlier pages are skipped and not counted in added. Example: 10 items with 4
                // keys already seen give 6 cards and added = 6.
                if (item != null && this.seen.add(MainActivity.itemKey(item))) {
                    this.grid.addView(this.activity.createItemCard(item, this.cardW, this.cardH));
                    added++;
                }
            }
            this.activity.adjustGrid(this.grid);
            // As in LoadResultRunnable, a page that added nothing offers no more, so duplicates cannot loop.
            if (this.response.optBoolean("has_more") && added > 0) {
                this.button.setText(this.activity.localize("مشاهده بیشتر"));
                this.button.setOnClickListener(new PageClickListener(1, this.page, this.button, this.activity, this.pageSize, this.query, this.type, this.list, this.grid, this.footer, this.seen, this.cardW, this.cardH, true));
            } else {
                this.button.setVisibility(View.GONE);
            }
            // The empty view appears only when the whole grid is empty; a page that adds nothing
            // to a non-empty grid shows no message.
            if (this.grid.getChildCount() == 0) {
                this.footer.addView(this.activity.createEmptyView());
            }
        } else {
            this.button.setText(this.activity.localize("تلاش دوباره"));
            // The retry keeps page and append, so a failed "more" retries the same page without
            // clearing the grid.
            this.button.setOnClickListener(new ShareClickListener(this.page, this.pageSize, this.cardW, this.cardH, this.grid, this.list, this.footer, this.button, this.activity, this.query, this.type, this.seen, this.append));
            // The error view is shown only when no cards are on screen; otherwise the retry label
            // alone marks the failure.
            if (this.grid.getChildCount() == 0) {
                this.footer.addView(this.activity.createErrorView());
            }
        }
        this.activity.refreshContainer(this.list);
    }
}
