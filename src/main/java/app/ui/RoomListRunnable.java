/*
 * Rebuilds a row of item cards from a list response. On success, it adds a card for each items
 * entry that passes MainActivity.matchesFilter with filterKey, stopping after 12, and shows an
 * empty view with emptyHint when none match. It then binds the chips to the row and puts the
 * wrapped row into the section. On failure, the row gets only an error view.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomListRunnable implements Runnable {
    public final LinearLayout row;

    public final boolean success;

    public final JSONObject response;

    public final MainActivity activity;

    public final String filterKey;

    public final String emptyHint;

    public final ScrollRowView chips;

    public final LinearLayout section;

    public RoomListRunnable(LinearLayout row, boolean success, JSONObject response, MainActivity activity, String title, String filterKey, String emptyHint, ScrollRowView chips, LinearLayout section) {
        this.row = row;
        this.success = success;
        this.response = response;
        this.activity = activity;
        this.filterKey = filterKey;
        this.emptyHint = emptyHint;
        this.chips = chips;
        this.section = section;
    }

    @Override
    public final void run() {
        // Cleared first, so each run replaces the row's content instead of adding to it.
        this.row.removeAllViews();
        if (this.success && this.response != null) {
            JSONArray array = this.response.optJSONArray("items");
            // A missing items array counts as empty, which ends in the empty view.
            if (array == null) {
                array = new JSONArray();
            }
            int added = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects, or that fail the filter, are skipped and do not
                // count toward the limit.
                if (item != null) {
                    if (MainActivity.matchesFilter(item, this.filterKey)) {
                        View widget = this.activity.createItemCard(item, this.activity.dp(134), this.activity.dp(244));
                        this.row.addView(widget);
                        added++;
                        // At most 12 cards are shown in the row.
                        if (added >= 12) {
                            break;
                        }
                    }
                }
            }
            // Also reached when every entry was filtered out, not only when the list is empty.
            if (added == 0) {
                this.row.addView(this.activity.createEmptyView("\u0686\u06cc\u0632\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f", this.emptyHint));
            }
            this.activity.bindRow(this.chips, this.row);
            View anchor = MainActivity.wrapHorizontal(this.row);
            // Only the success path calls setSectionContent; on failure the error view goes into
            // row alone.
            this.activity.setSectionContent(this.section, anchor);
        } else {
            this.row.addView(this.activity.createErrorView());
        }
    }
}
