/*
 * Runnable that serves paged item grids in one of two modes, chosen by which constructor built it.
 * Kind 0 measures how far a scroll view is from the end of its content and, when that gap is below
 * activity.dp(500), calls MainActivity.loadBrowsePage for the page held in nextPage. Kind 1
 * applies a finished page response by adding item cards, updating hasMore and nextPage and
 * resetting the loading flag and more button. On failure it relabels that button and attaches a
 * new CommentClickListener. The IntRef and BooleanHolder fields are shared objects, so the loader
 * and its creator see the same counter and flags.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.io.Serializable;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultLoader implements Runnable {
    /**
     * 0 selects the scroll check and 1 response handling; run treats any value other than 0 as
     * kind 1.
     */
    public final int kind;
    public final LinearLayout content;
    public final View targetView;
    public final MainActivity activity;
    /**
     * Shared page counter: kind 1 writes the next page number into it and kind 0 reads it to pick
     * the page to request.
     */
    public final IntRef nextPage;
    public final BooleanHolder loading;
    public final BooleanHolder hasMore;
    public final ViewGroup overlay;
    /**
     * Holds a BrowseSource for kind 0 or the response JSONObject, possibly null, for kind 1; extra
     * likewise holds the seen-id set or the query string.
     */
    public final Object payload;
    public final int page;
    public final GridLayout grid;
    public final Serializable extra;
    public final int itemWidth;
    public final int itemHeight;
    public final boolean success;

    public ResultLoader(int page, int itemWidth, int itemHeight, GridLayout grid, LinearLayout content, LinearLayout container, MainActivity.BrowseSource source, MainActivity activity, LinkedHashSet seenIds, FlingLimitScrollView scrollView, BooleanHolder loading, BooleanHolder hasMore, IntRef nextPage, boolean success) {
        this.kind = 0;
        this.content = content;
        this.targetView = scrollView;
        this.activity = activity;
        this.nextPage = nextPage;
        this.loading = loading;
        this.hasMore = hasMore;
        this.overlay = container;
        this.payload = source;
        this.page = page;
        this.grid = grid;
        this.extra = seenIds;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.success = success;
    }

    public ResultLoader(int page, FrameLayout progressOverlay, BooleanHolder loading, TextView moreButton, boolean success, JSONObject response, GridLayout grid, LinearLayout content, MainActivity activity, String s, IntRef nextPage, BooleanHolder hasMore, int itemWidth, int itemHeight, String query) {
        this.kind = 1;
        this.page = page;
        this.overlay = progressOverlay;
        this.loading = loading;
        this.targetView = moreButton;
        this.success = success;
        this.payload = response;
        this.grid = grid;
        this.content = content;
        this.activity = activity;
        this.nextPage = nextPage;
        this.hasMore = hasMore;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.extra = query;
    }

    @Override
    public final void run() {
        ViewGroup overlay = this.overlay;
        View targetView = this.targetView;
        Serializable extra = this.extra;
        Object payload = this.payload;
        switch(this.kind) {
            case 0: {
                LinearLayout content = this.content;
                int height = content.getHeight();
                FlingLimitScrollView scrollView = (FlingLimitScrollView)targetView;
                // Pixels between the bottom of the visible window and the end of the content; e.g.
                // content 3000, scrollY 1800 and view height 900 leave 300.
                int remaining = height - (scrollView.getScrollY() + scrollView.getHeight());
                MainActivity activity = this.activity;
                // Request the next page once the scroll position comes near the end of the content.
                if(remaining < activity.dp(500)) {
                    int nextPageValue = this.nextPage.element;
                    BooleanHolder loading = this.loading;
                    BooleanHolder hasMore = this.hasMore;
                    LinearLayout container = (LinearLayout)overlay;
                    MainActivity.BrowseSource source = (MainActivity.BrowseSource)payload;
                    int page = this.page;
                    GridLayout grid = this.grid;
                    LinkedHashSet seenIds = (LinkedHashSet)extra;
                    int itemWidth = this.itemWidth;
                    int itemHeight = this.itemHeight;
                    boolean success = this.success;
                    IntRef nextPage = this.nextPage;
                    MainActivity.loadBrowsePage(page, itemWidth, itemHeight, nextPageValue, grid, container, content, source, activity, seenIds, scrollView, loading, hasMore, nextPage, success);
                    return;
                }
                return;
            }
            default: {
                FrameLayout progressOverlay = (FrameLayout)overlay;
                if(this.page == 1) {
                    // 8 is View.GONE; the overlay is hidden here only when page 1 completes.
                    progressOverlay.setVisibility(8);
                }
                // Cleared before the response is inspected, so the flag is reset on both the
                // success and the failure path.
                this.loading.value = false;
                TextView moreButton = (TextView)targetView;
                moreButton.setEnabled(true);
                GridLayout grid = this.grid;
                LinearLayout content = this.content;
                IntRef nextPage = this.nextPage;
                BooleanHolder hasMore = this.hasMore;
                boolean success = this.success;
                MainActivity activity = this.activity;
                int itemWidth = this.itemWidth;
                int itemHeight = this.itemHeight;
                if(success) {
                    JSONObject response = (JSONObject)payload;
                    if(response != null) {
                        JSONArray items = response.optJSONArray("items");
                        // A response without an "items" array is handled as an empty page.
                        if(items == null) {
                            items = new JSONArray();
                        }
                        int length = items.length();
                        for(int index = 0; index < length; ++index) {
                            JSONObject entry = items.optJSONObject(index);
                            if(entry != null) {
                                grid.addView(activity.createItemCard(entry, itemWidth, itemHeight));
                            }
                        }
                        boolean moreAvailable = response.optBoolean("has_more", false);

                        int page = this.page;
                        // Paging ends only when the server reports no more and the page holds
                        // fewer than 24 items; e.g. has_more false with 24 items still advances
                        // nextPage to next_page, or to page + 1 when that field is absent. The
                        // more button is hidden in both branches.
                        if(!moreAvailable && items.length() < 24) {
                            hasMore.value = false;
                            moreButton.setVisibility(8);
                        }
                        else {
                            nextPage.element = response.optInt("next_page", page + 1);
                            hasMore.value = true;
                            moreButton.setVisibility(8);
                        }
                        activity.refreshContainer(content);
                        return;
                    }
                }
                // Reached on a failed request or on success with a null response; the message view
                // is added only when the grid has no cards yet.
                if(grid.getChildCount() == 0) {
                    content.addView(activity.createMessageView("\u062E\u0637\u0627 \u062F\u0631 \u062F\u0631\u06CC\u0627\u0641\u062A \u06A9\u0627\u0644\u06A9\u0634\u0646", activity.secondaryTextColor), new LinearLayout.LayoutParams(-1, -2));
                }
                moreButton.setText(activity.localize("\u062A\u0644\u0627\u0634 \u0645\u062C\u062F\u062F"));
                // The listener is given this page number, the query held in extra and the same
                // shared flags and counter.
                CommentClickListener retryListener = new CommentClickListener(this.page, itemWidth, itemHeight, progressOverlay, grid, content, moreButton, activity, ((String)extra), this.loading, hasMore, nextPage);

                moreButton.setOnClickListener(retryListener);
                activity.refreshContainer(content);
                return;
            }
        }
    }
}
