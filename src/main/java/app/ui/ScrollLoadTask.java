/*
 * Runnable that checks how close a FlingLimitScrollView is to the end of its content and, when the
 * gap is below activity.dp(500), passes its whole captured state to MainActivity.loadMoreResults.
 * It loads nothing itself. The fields are the views, counters and flags that loadMoreResults
 * needs, stored at construction so the check can be posted and run later. The IntRef and
 * BooleanHolder values are shared objects, so changes loadMoreResults makes through them are seen
 * by the task's creator and by any later task holding the same references.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class ScrollLoadTask implements Runnable {
    public final LinearLayout content;
    public final FlingLimitScrollView scrollView;
    public final MainActivity activity;
    /**
     * Read when run executes rather than when the task is built, so the counter's value at that
     * moment is what gets passed along.
     */
    public final IntRef pageState;
    public final int page;
    public final BooleanHolder loading;
    public final ValueHolder callback;
    public final LinearLayout footer;
    public final String[] labels;
    public final int count;
    public final IntRef nextPageState;
    public final GridLayout grid;
    public final TextView emptyView;
    public final LinkedHashSet ids;
    public final int pageSize;
    public final int pageLimit;
    public final TextView errorView;
    public final BooleanHolder loadingFlag;
    public final IntRef pageInfo;
    public final BooleanHolder doneFlag;
    public final int offset;
    public final LinearLayout container;
    public final TextView statusText;
    public final TextView subtitle;
    public final TextView hintView;
    public final boolean retry;

    public ScrollLoadTask(
            LinearLayout content,
            FlingLimitScrollView scrollView,
            MainActivity activity,
            IntRef pageState,
            int page,
            BooleanHolder loading,
            ValueHolder callback,
            LinearLayout footer,
            String[] labels,
            int count,
            IntRef nextPageState,
            GridLayout grid,
            TextView emptyView,
            LinkedHashSet ids,
            int pageSize,
            int pageLimit,
            TextView errorView,
            BooleanHolder loadingFlag,
            IntRef pageInfo,
            BooleanHolder doneFlag,
            int offset,
            LinearLayout container,
            TextView statusText,
            TextView subtitle,
            TextView hintView,
            boolean retry
    ) {
        this.content = content;
        this.scrollView = scrollView;
        this.activity = activity;
        this.pageState = pageState;
        this.page = page;
        this.loading = loading;
        this.callback = callback;
        this.footer = footer;
        this.labels = labels;
        this.count = count;
        this.nextPageState = nextPageState;
        this.grid = grid;
        this.emptyView = emptyView;
        this.ids = ids;
        this.pageSize = pageSize;
        this.pageLimit = pageLimit;
        this.errorView = errorView;
        this.loadingFlag = loadingFlag;
        this.pageInfo = pageInfo;
        this.doneFlag = doneFlag;
        this.offset = offset;
        this.container = container;
        this.statusText = statusText;
        this.subtitle = subtitle;
        this.hintView = hintView;
        this.retry = retry;
    }

    @Override public final void run() {
        LinearLayout content = this.content;
        int height = content.getHeight();
        FlingLimitScrollView scrollView = this.scrollView;
        // Pixels left below the visible area; e.g. content height 2400, scrollY 1200 and view
        // height 800 leave 400, and a load starts only if that is below what activity.dp(500)
        // returns.
        int remaining = height - (scrollView.getScrollY() + scrollView.getHeight());
        MainActivity activity = this.activity;
        // Load more items once the scroll position comes near the end of the content.
        if(remaining < activity.dp(500)) {
            // The last two arguments are the counter's current value and the fixed page field;
            // pageState itself is also passed, so the callee gets both the value and the object it
            // can update.
            MainActivity.loadMoreResults(
                    this.loading,
                    this.callback,
                    this.footer,
                    activity,
                    this.labels,
                    this.count,
                    this.nextPageState,
                    this.grid,
                    this.emptyView,
                    this.ids,
                    this.pageSize,
                    this.pageLimit,
                    this.errorView,
                    this.pageState,
                    this.loadingFlag,
                    this.pageInfo,
                    this.doneFlag,
                    this.offset,
                    this.container,
                    this.statusText,
                    this.subtitle,
                    this.hintView,
                    this.retry,
                    scrollView,
                    content,
                    this.pageState.element, this.page
            );
        }
    }
}
