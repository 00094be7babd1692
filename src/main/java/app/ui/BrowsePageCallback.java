/*
 * Hands the JSON response for one browse page back to the UI thread. The constructor captures all
 * the state the page update needs. onResult then passes that state and the response to a
 * SearchResultsUpdater, which it posts through the activity. The holders (loading, hasMore,
 * nextPage) and the seen set are shared references, so the updater reads and writes the same
 * paging state the caller keeps. The page number, sizes and isTv stay as they were when the
 * request was made.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * Network callback for browse paging. It captures the whole paging state so the UI update can run
 * later with the values from when the request was made.
 */
public final class BrowsePageCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final BooleanHolder loading;
    public final GridLayout grid;
    public final LinearLayout footer;
    public final LinearLayout content;
    public final LinkedHashSet seen;
    public final int cardWidth;
    public final int cardHeight;
    public final BooleanHolder hasMore;
    public final int page;
    public final IntRef nextPage;
    public final int pageSize;
    public final boolean isTv;
    public final FlingLimitScrollView scroll;
    public final MainActivity.BrowseSource source;

    public BrowsePageCallback(int cardWidth, int cardHeight, int page, int pageSize, GridLayout grid, LinearLayout footer, LinearLayout content, MainActivity.BrowseSource source, MainActivity activity, LinkedHashSet seen, FlingLimitScrollView scroll, BooleanHolder loading, BooleanHolder hasMore, IntRef nextPage, boolean isTv) {
        this.activity = activity;
        this.loading = loading;
        this.footer = footer;
        this.grid = grid;
        this.content = content;
        this.seen = seen;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.hasMore = hasMore;
        this.page = page;
        this.nextPage = nextPage;
        this.pageSize = pageSize;
        this.isTv = isTv;
        this.scroll = scroll;
        this.source = source;
    }

    @Override
    public final void onResult(Boolean success, JSONObject data, String errorMsg) {
        // Unboxing needs success to be non-null; a null here would throw before anything is posted
        // to the UI.
        boolean bool = success;

        // All view changes go through runOnUiThread so they happen on the main thread. If the
        // caller is already on that thread, the updater runs at once.
        this.activity.runOnUiThread(new SearchResultsUpdater(this.loading, this.footer, bool, data, this.grid, this.content, this.activity,
                errorMsg, this.seen, this.cardWidth, this.cardHeight, this.hasMore, this.page, this.nextPage, this.pageSize, this.isTv, this.scroll, this.source));
    }
}
