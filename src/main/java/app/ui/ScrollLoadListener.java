/*
 * Infinite-scroll trigger for search results. On each scroll change it checks a set of guards, and
 * once the user nears the bottom it calls MainActivity.loadMoreResults with all its captured state
 * plus the current page and sort values. The holders and IntRefs are mutable cells shared with the
 * caller, so their current values, not the ones at construction, decide each check.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class ScrollLoadListener implements View.OnScrollChangeListener {
    /**
     * If either flagA or flagB is true, loading is blocked. flagA is also the first argument
     * passed to loadMoreResults.
     */
    public final BooleanHolder flagA;
    public final BooleanHolder flagB;
    public final IntRef pageState;
    /**
     * Loading stops once pageState.element exceeds threshold. With threshold 5, page 5 may still
     * load and page 6 is blocked.
     */
    public final int threshold;
    /**
     * flagC must be true for any load to start.
     */
    public final BooleanHolder flagC;
    /**
     * Its value is cast to String and its length is read, so it must hold a non-null String.
     */
    public final ValueHolder queryHolder;
    public final LinearLayout listContainer;
    public final FlingLimitScrollView header;
    public final MainActivity activity;
    public final boolean isTablet;
    public final IntRef sortState;
    public final LinearLayout footerContainer;
    public final String[] suggestions;
    public final int columns;
    public final GridLayout gridView;
    public final TextView titleView;
    public final LinkedHashSet selectedIds;
    public final int spanCount;
    public final int pageSize;
    public final TextView subtitleView;
    public final IntRef filterState;
    public final LinearLayout chipContainer;
    public final TextView countView;
    public final TextView emptyView;
    public final TextView errorView;

    public ScrollLoadListener(BooleanHolder flagA, BooleanHolder flagB, IntRef pageState, int threshold, BooleanHolder flagC, ValueHolder queryHolder, LinearLayout listContainer, FlingLimitScrollView header, MainActivity activity, boolean isTablet, IntRef sortState, LinearLayout footerContainer, String[] suggestions, int columns, GridLayout gridView, TextView titleView, LinkedHashSet selectedIds, int spanCount, int pageSize, TextView subtitleView, IntRef filterState, LinearLayout chipContainer, TextView countView, TextView emptyView, TextView errorView) {
        this.flagA = flagA;
        this.flagB = flagB;
        this.pageState = pageState;
        this.threshold = threshold;
        this.flagC = flagC;
        this.queryHolder = queryHolder;
        this.listContainer = listContainer;
        this.header = header;
        this.activity = activity;
        this.isTablet = isTablet;
        this.sortState = sortState;
        this.footerContainer = footerContainer;
        this.suggestions = suggestions;
        this.columns = columns;
        this.gridView = gridView;
        this.titleView = titleView;
        this.selectedIds = selectedIds;
        this.spanCount = spanCount;
        this.pageSize = pageSize;
        this.subtitleView = subtitleView;
        this.filterState = filterState;
        this.chipContainer = chipContainer;
        this.countView = countView;
        this.emptyView = emptyView;
        this.errorView = errorView;
    }

    @Override
            public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Returns early on any guard, including a query shorter than 2 characters or a
                // remaining distance of at least dp(900) on tablets or dp(720) otherwise. For
                // example, a list 3000 px tall with a 200 px header at scrollY 2200 leaves 600 px.
                // If dp(720) returns 1440, the load proceeds.
                if (this.flagA.value || this.flagB.value || this.pageState.element > this.threshold || !this.flagC.value || ((String) this.queryHolder.value).length() < 2 || this.listContainer.getHeight() - (this.header.getHeight() + scrollY) >= this.activity.dp(this.isTablet ? 900 : 720)) {
                    return;
                }
                // Passes the same IntRef objects together with snapshots of pageState.element and
                // sortState.element taken at this moment.
                MainActivity.loadMoreResults(this.flagA, this.queryHolder, this.footerContainer, this.activity, this.suggestions, this.columns, this.sortState, this.gridView, this.titleView, this.selectedIds, this.spanCount, this.pageSize, this.subtitleView, this.pageState, this.flagC, this.filterState, this.flagB, this.threshold, this.chipContainer, this.countView, this.emptyView, this.errorView, this.isTablet, this.header, this.listContainer, this.pageState.element, this.sortState.element);
    }
}
