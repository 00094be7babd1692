/*
 * Rebuilds one row of item cards from a JSON response. It clears the container, then adds either
 * cards for the returned items or a message view whose action can reload the row, and finally
 * binds the container to its row holder.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ListRenderer implements Runnable {
    public final LinearLayout container; public final boolean success; public final JSONObject json; public final MainActivity activity; public final String errorMessage; public final ScrollRowView holder; public final LinearLayout footer; public final int requestId; public final String query;
    public ListRenderer(LinearLayout container, boolean success, JSONObject json, MainActivity activity, String errorMessage, ScrollRowView holder, LinearLayout footer, int requestId, String query) { this.container = container; this.success = success; this.json = json; this.activity = activity; this.errorMessage = errorMessage; this.holder = holder; this.footer = footer; this.requestId = requestId; this.query = query; }

    @Override
    public final void run() {
        container.removeAllViews();
        if (success && json != null) {
            JSONArray items = json.optJSONArray("items");
            // A missing or non-array items field is treated as an empty list, which leads to the
            // empty-section message below.
            if (items == null) items = new JSONArray();

            // Only the first 12 entries are looked at; entries that are not objects are skipped
            // but still use up a slot, so 12 entries with one null give 11 cards.
            int limit = Math.min(items.length(), 12);
            for (int i = 0; i < limit; i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null)
                    container.addView(activity.createItemCard(item, activity.dp(134), activity.dp(244)));
            }

            // The DeferredAction uses mode 1 here and mode 0 in the error case, both with the same
            // request id, query and views.
            if (container.getChildCount() == 0) {
                // empty section: show a message that can reload the row
                container.addView(activity.createMessageView(Localizer.localize(activity, "\u0641\u0639\u0644\u0627\u064B \u0639\u0646\u0648\u0627\u0646\u06CC \u0628\u0631\u0627\u06CC \u0627\u06CC\u0646 \u0628\u062E\u0634 \u062B\u0628\u062A \u0646\u0634\u062F\u0647 \u0627\u0633\u062A", "No titles are available in this section yet"),
                        new DeferredAction(activity, this.requestId, query, container, holder, footer, 1)));
            }

            activity.bindRow(holder, container);
            // The footer is shown only when the container has children; on the error path its
            // visibility is left unchanged.
            activity.setSectionVisible(footer, MainActivity.hasChildren(container));
        } else {
            String err = errorMessage;
            if (err == null) {
                err = Localizer.localize(activity, "\u062E\u0637\u0627 \u062F\u0631 \u062F\u0631\u06CC\u0627\u0641\u062A \u0627\u0637\u0644\u0627\u0639\u0627\u062A", "Could not load data");
            }
            container.addView(activity.createMessageView(err, new DeferredAction(activity, this.requestId, query, container, holder, footer, 0)));
            activity.bindRow(holder, container);
        }
    }
}
