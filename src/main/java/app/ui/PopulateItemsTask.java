/*
 * UI-thread task that fills a row container with item cards from a JSON payload. With no items or
 * no payload it adds a single empty view. Otherwise it builds at most 12 cards from the "items"
 * array, may animate them in, and finally calls bindRow with the callback view and the container.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PopulateItemsTask implements Runnable {
    public final boolean hasItems;
    public final JSONObject payload;
    public final LinearLayout container;
    public final MainActivity activity;
    public final ScrollRowView callback;

    public PopulateItemsTask(boolean hasItems, JSONObject payload, LinearLayout container, MainActivity activity, String hint, ScrollRowView callback) {
        this.hasItems = hasItems;
        this.payload = payload;
        this.container = container;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
            public final void run() {
                if (!this.hasItems || this.payload == null) {
                    this.container.addView(this.activity.createEmptyView());
                    return;
                }
                JSONArray items = this.payload.optJSONArray("items");
                // A missing or non-array "items" key counts as empty. The row is then bound with
                // no cards instead of showing the empty view.
                if (items == null) {
                    items = new JSONArray();
                }
                // Caps the row at 12: 30 items give 12 cards, and 5 give 5.
                int count = Math.min(items.length(), 12);
                for (int index = 0; index < count; index++) {
                    JSONObject item = items.optJSONObject(index);
                    // Non-object entries are skipped but still use up an index, so fewer than 12
                    // cards can appear.
                    if (item != null) {
                        View card = this.activity.createItemCard(item, false);
                        if (!this.activity.isReducedMotion() && !this.activity.liteMode()) {
                            // Cards start invisible and 10 dp lower, then fade and slide up over
                            // 180 ms. This only happens when neither reduced motion nor lite mode
                            // is active.
                            card.setAlpha(0.0f);
                            card.setTranslationY(this.activity.dp(10));
                            // Staggers cards in groups of five: indices 0–4 get delays of 0, 24,
                            // 48, 72 and 96 ms, and index 5 restarts at 0.
                            long delay = (index % 5) * 24;
                            card.animate().alpha(1.0f).translationY(0.0f).setStartDelay(delay).setDuration(180L).setInterpolator(new DecelerateInterpolator()).start();
                        }
                        this.container.addView(card);
                    }
                }
                // Runs only after every card has been added, so bindRow sees the full row.
                this.activity.bindRow(this.callback, this.container);
    }
}
