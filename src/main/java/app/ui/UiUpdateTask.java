/*
 * Shows one numbered page of a list on the UI thread and rebuilds the pager row under the grid
 * each time. Item keys go into the seen set shared with the listeners it creates, so a card
 * already shown is not added twice; neither the grid nor seen is cleared here. On success it adds
 * new cards and builds one button per page from total and pageSize, plus a next button while the
 * server reports more, each carrying the same grid, pager, status text and seen set. On failure
 * the status text becomes a retry for the same page and the pager shows the error view.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs on the UI thread after a numbered page of a list arrives: shows its cards and a button for
 * every page (and "next" while there are more), or a retry on the status text when it failed.
 */
public final class UiUpdateTask implements Runnable {
    public final TextView statusText;
    /**
     * Unboxed in run, so it must be non-null.
     */
    public final Boolean success;
    public final JSONObject response;
    public final GridLayout grid;
    public final LinearLayout pager;
    public final MainActivity activity;
    public final int page;
    public final LinkedHashSet seen;
    public final int pageSize;
    public final int cardW;
    public final boolean showAll;
    public final int cardH;
    public final String listKey;

    public UiUpdateTask(TextView statusText, Boolean success, JSONObject response, GridLayout grid, LinearLayout pager, MainActivity activity, String message, int page, LinkedHashSet seen, int pageSize, int cardW, boolean showAll, int cardH, String listKey) {
        this.statusText = statusText;
        this.success = success;
        this.response = response;
        this.grid = grid;
        this.pager = pager;
        this.activity = activity;
        this.page = page;
        this.seen = seen;
        this.pageSize = pageSize;
        this.cardW = cardW;
        this.showAll = showAll;
        this.cardH = cardH;
        this.listKey = listKey;
    }

    @Override
    public void run() {
        this.statusText.setEnabled(true);
        // The pager is emptied on every result, so old page buttons or messages never stack up.
        this.pager.removeAllViews();
        if (this.success && this.response != null) {
            // On success the status text is hidden; run puts nothing in it in this branch.
            this.statusText.setVisibility(View.GONE);
            JSONArray items = this.response.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Items whose key is already in seen, from this page or an earlier one, are
                // skipped.
                if (item != null && this.seen.add(MainActivity.itemKey(item))) {
                    this.grid.addView(this.activity.createItemCard(item, this.cardW, this.cardH));
                }
            }
            this.activity.adjustGrid(this.grid);
            // With no cards at all, the empty view takes the place of the page row.
            if (this.grid.getChildCount() == 0) {
                this.pager.addView(this.activity.createEmptyView());
            } else {
                LinearLayout row = new LinearLayout(this.activity);
                // Ceiling division: total 45 with pageSize 20 gives (45 + 19) / 20 = 3 page
                // buttons, and a missing total gives 0; pageSize must be positive.
                int pages = (this.response.optInt("total") + this.pageSize - 1) / this.pageSize;
                for (int p = 1; p <= pages; p++) {
                    // In a Persian UI the page number is shown in Persian digits.
                    String label = this.activity.isPersian() ? MainActivity.toPersianDigits(String.valueOf(p)) : String.valueOf(p);
                    // p == page marks the current page's button; each button reloads its own page
                    // through GridItemClickListener.
                    addButton(row, label, p == this.page, new GridItemClickListener(p, this.pageSize, this.cardW, this.cardH, this.grid, this.pager, this.statusText, this.activity, this.listKey, this.seen, this.showAll));
                }
                if (this.response.optBoolean("has_more")) {
                    // The next button uses the server's next_page, which is 0 when the field is
                    // absent.
                    addButton(row, Localizer.localize(this.activity, "بعدی", "Next"), false, new IndexedClickListener(this.response.optInt("next_page"), this.page, this.statusText, this.activity, this.pageSize, this.listKey, this.grid, this.pager, this.seen, this.cardW, this.cardH, this.showAll));
                }
                this.pager.addView(MainActivity.wrapHorizontal(row));
            }
        } else {
            this.statusText.setText(this.activity.localize("تلاش دوباره"));
            // The retry gets the same page and settings as the load that failed.
            this.statusText.setOnClickListener(new GridItemClickListener(this.page, this.pageSize, this.cardW, this.cardH, this.grid, this.pager, this.statusText, this.activity, this.listKey, this.seen, this.showAll));
            this.pager.addView(this.activity.createErrorView());
        }
        this.activity.refreshContainer(this.pager);
    }

    /**
     * Each button is as wide as its label and 40dp tall, with 6dp of margin on its end side, which
     * is the left in a right-to-left layout.
     */
    private void addButton(LinearLayout row, String label, boolean current, View.OnClickListener onClick) {
        TextView button = this.activity.createButton(label, null, current);
        button.setOnClickListener(onClick);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.activity.dp(40));
        lp.setMarginEnd(this.activity.dp(6));
        row.addView(button, lp);
    }
}
