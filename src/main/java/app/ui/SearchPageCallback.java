/*
 * Receives the reply for one search page and forwards it, together with everything captured when
 * the request was made, to a SearchResultsTask run on the UI thread. The fields fall into two
 * groups. Plain values are fixed for this request: its id, query, scope, page number, page size,
 * card size, auto-page count and TV flag. Holders and views are shared by reference: the counters,
 * flags, query holder, scope array and seen set. The task therefore works on the same objects the
 * search screen keeps, not on copies. This class only stores and relays; all rendering and state
 * changes happen in the task.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class SearchPageCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final LinearLayout footer;
    public final boolean isTv;
    public final TextView prevButton;
    public final GridLayout grid;
    public final TextView countText;
    public final IntRef lastPage;
    /**
     * Items per page, passed through unchanged to the task.
     */
    public final int pageSize;
    public final BooleanHolder pagedMode;
    public final int cardWidth;
    public final LinearLayout root;
    public final FlingLimitScrollView scroll;
    public final TextView nextButton;
    public final IntRef nextPage;
    public final BooleanHolder hasMore;
    public final TextView pageLabel;
    public final int cardHeight;
    public final int autoPages;
    public final int page;
    /**
     * The shared counter travels with requestId, the value captured for this particular request,
     * so the task receives both.
     */
    public final IntRef requestCounter;
    public final LinearLayout pager;
    public final ValueHolder queryHolder;
    /**
     * query and scope are the strings this request was built with, kept beside their shared
     * holders queryHolder and scopeHolder.
     */
    public final String query;
    public final String scope;
    public final String[] scopeHolder;
    public final BooleanHolder loading;
    public final TextView emptyText;
    /**
     * A LinkedHashSet keeps insertion order. This one set instance is handed on, so every page
     * callback given the same set shares it.
     */
    public final LinkedHashSet seen;
    public final int requestId;

    /**
     * All 29 arguments are stored as given, with no checks, so null views or holders surface only
     * when the task uses them.
     */
    public SearchPageCallback(MainActivity activity, int requestId, IntRef requestCounter, String query, ValueHolder queryHolder, String scope, String[] scopeHolder, BooleanHolder loading, LinearLayout footer, GridLayout grid, TextView emptyText, LinkedHashSet seen, int cardWidth, int cardHeight, TextView countText, int page, IntRef nextPage, BooleanHolder hasMore, int pageSize, IntRef lastPage, BooleanHolder pagedMode, int autoPages, LinearLayout pager, TextView prevButton, TextView nextButton, TextView pageLabel, boolean isTv, FlingLimitScrollView scroll, LinearLayout root) {
        this.activity = activity;
        this.requestId = requestId;
        this.requestCounter = requestCounter;
        this.query = query;
        this.queryHolder = queryHolder;
        this.scope = scope;
        this.scopeHolder = scopeHolder;
        this.loading = loading;
        this.footer = footer;
        this.grid = grid;
        this.emptyText = emptyText;
        this.seen = seen;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.countText = countText;
        this.page = page;
        this.nextPage = nextPage;
        this.hasMore = hasMore;
        this.pageSize = pageSize;
        this.lastPage = lastPage;
        this.pagedMode = pagedMode;
        this.autoPages = autoPages;
        this.pager = pager;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.pageLabel = pageLabel;
        this.isTv = isTv;
        this.scroll = scroll;
        this.root = root;
    }

    @Override // app.ui.JsonResponseCallback
    public final void onResult(Boolean bool, JSONObject data, String errorMsg) {
        // Unboxing throws NullPointerException if the caller passes a null Boolean.
        boolean success = bool.booleanValue();
        // Rendering happens on the UI thread because the reply may come from a worker thread; the
        // argument order must match SearchResultsTask's constructor.
        this.activity.runOnUiThread(new SearchResultsTask(this.requestId, this.requestCounter, this.query, this.queryHolder, this.scope, this.scopeHolder, this.loading, this.footer, success, data, this.grid, this.emptyText, this.activity, errorMsg, this.seen, this.cardWidth, this.cardHeight, this.countText, this.page, this.nextPage, this.hasMore, this.pageSize, this.lastPage, this.pagedMode, this.autoPages, this.pager, this.prevButton, this.nextButton, this.pageLabel, this.isTv, this.scroll, this.root));
    }
}
