/*
 * Runs on the UI thread after two page requests finish. If either request loaded, it merges both
 * result pages into one JSON object with deduplicated items and a has_more flag and passes it to
 * MainActivity.renderPage with the captured grid, page and offset. If neither loaded, it turns the
 * title into a "Retry" button wired to loadPage, shows the empty view when the grid has no cells,
 * and refreshes the container.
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

public final class LoadResultUpdater implements Runnable {
    public final MainActivity activity;
    public final GridLayout grid;
    public final LinearLayout layout;
    /**
     * Set of keys handed on to renderPage; this class only passes it along and does not use it for
     * the merge.
     */
    public final LinkedHashSet<String> seen;
    public final int page;
    public final TextView title;
    public final JSONObject firstResult;
    public final JSONObject secondResult;
    public final ValueHolder loadPage;
    public final int mode;
    public final int offset;
    public final boolean firstLoaded;
    public final boolean secondLoaded;

    /**
     * key and query are accepted but not stored; the remaining arguments are copied into fields
     * one to one.
     */
    public LoadResultUpdater(TextView title, boolean firstLoaded, boolean secondLoaded, int mode, GridLayout grid, MainActivity activity, LinearLayout layout, String key, String query, JSONObject firstResult, JSONObject secondResult, ValueHolder loadPage, LinkedHashSet<String> seen, int page, int offset) {
        this.title = title;
        this.firstLoaded = firstLoaded;
        this.secondLoaded = secondLoaded;
        this.mode = mode;
        this.grid = grid;
        this.activity = activity;
        this.layout = layout;
        this.firstResult = firstResult;
        this.secondResult = secondResult;
        this.loadPage = loadPage;
        this.seen = seen;
        this.page = page;
        this.offset = offset;
    }

    @Override
    public final void run() {
        try {
            // Re-enabled first so the title responds in both the success and the retry path.
            this.title.setEnabled(true);
            if (this.firstLoaded || this.secondLoaded) {
                JSONArray items = new JSONArray();
                // Keys seen during this merge only, separate from the seen set passed in, so
                // duplicates are removed between the two pages.
                LinkedHashSet<String> keys = new LinkedHashSet<>();
                JSONObject[] results = new JSONObject[2];
                results[0] = this.firstResult;
                results[1] = this.secondResult;
                // Merge both result pages, skipping items whose key was already added.
                for (JSONObject result : ListUtils.asIterable(results)) {
                    // A null result or one without an "items" array adds nothing instead of
                    // failing.
                    JSONArray resultItems = result == null ? null : result.optJSONArray("items");
                    if (resultItems == null) {
                        resultItems = new JSONArray();
                    }
                    int length = resultItems.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = resultItems.optJSONObject(i);
                        if (item != null) {
                            String itemKey = MainActivity.itemKey(item);
                            // Items with a blank key are always kept; a repeated key is dropped.
                            // For example, first page keys a,b and second page keys a,c give
                            // a,b,c.
                            if (StringUtils.isBlank(itemKey) || keys.add(itemKey)) {
                                items.put(item);
                            }
                        }
                    }
                }
                JSONObject merged = new JSONObject();
                merged.put("items", items);
                // has_more is true if either page reports it or the merged list reaches 24 items;
                // 12 and 13 distinct items give 25, so true even if both pages say false.
                merged.put("has_more", (this.firstResult != null && this.firstResult.optBoolean("has_more", false)) || (this.secondResult != null && this.secondResult.optBoolean("has_more", false)) || items.length() >= 24);
                MainActivity.renderPage(this.grid, this.seen, this.activity, this.page, this.offset, this.title, this.layout, this.loadPage, this.mode, merged);
                return;
            }
            // In mode 1 the grid is cleared so no earlier cells stay next to the retry button.
            if (this.mode == 1) {
                this.grid.removeAllViews();
            }
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(Localizer.localize(this.activity, "تلاش مجدد", "Retry"));
            // The retry listener receives the same loadPage holder and mode, so a retry repeats
            // this load.
            this.title.setOnClickListener(new RetryClickListener(this.loadPage, this.mode, 1));
            // The empty view is added only when no cells exist; after an earlier page has shown
            // items, a failure leaves them in place with just the retry button.
            if (this.grid.getChildCount() == 0) {
                this.activity.hideLoading();
                this.layout.addView(this.activity.createEmptyView());
            }
            this.activity.refreshContainer(this.layout);
        } catch (Throwable e) {
            // put on a JSONObject declares JSONException; rethrow lets it leave run() unchanged,
            // since run() cannot declare checked exceptions.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable, checked JSON errors included, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the compiler treat any Throwable as unchecked; nothing is
        // wrapped, and the return type exists only so callers can write "throw".
        throw (T) thrown;
    }
}
