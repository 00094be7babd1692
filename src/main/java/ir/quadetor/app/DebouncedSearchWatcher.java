/*
 * Watches the search field and, after a pause in typing, hands the current text to
 * MainActivity.runSearch together with the grid, paging controls, text views and shared state this
 * watcher carries. The mutable holders are shared by reference, so runSearch and every other
 * holder of them see the same values. These include the page counters, the loading, has-more and
 * paged flags, the seen set, the request counter and the query holder. The watcher itself reads
 * only the guard, the pending task and the handler; every other field is passed on unchanged.
 */
package ir.quadetor.app;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedHashSet;

import app.ui.BooleanHolder;
import app.ui.FlingLimitScrollView;
import app.ui.IntRef;
import app.ui.ValueHolder;

/**
 * Debounces search input: each edit cancels the previously queued search and queues a new one, so
 * only the final text of a typing burst triggers MainActivity.runSearch.
 */
public final class DebouncedSearchWatcher implements TextWatcher {
    /**
     * While its value is true, edits are ignored and no search is queued, and any search already
     * pending is left to run.
     */
    public final BooleanHolder guard;
    /**
     * Holds the most recently queued search so that the next edit can remove it from the handler.
     */
    public final ValueHolder<Runnable> pendingTask;
    public final Handler handler;
    public final MainActivity activity;
    public final String[] scope;
    public final ImageView clearButton;
    public final IntRef requestCounter;
    public final ValueHolder<String> queryHolder;
    public final IntRef nextPage;
    public final BooleanHolder loading;
    public final BooleanHolder hasMore;
    public final BooleanHolder pagedMode;
    public final IntRef lastPage;
    public final int pageSize;
    public final LinkedHashSet seen;
    public final GridLayout gridLayout;
    public final LinearLayout footer;
    public final LinearLayout pager;
    public final LinearLayout root;
    public final TextView emptyText;
    public final TextView countText;
    public final TextView prevButton;
    public final int cardWidth;
    public final int cardHeight;
    public final int autoPages;
    public final TextView nextButton;
    public final TextView pageLabel;
    public final TextView hintText;
    public final boolean isTv;
    public final FlingLimitScrollView scroll;
    public final LinearLayout idlePanel;

    public DebouncedSearchWatcher(BooleanHolder guard, ValueHolder pendingTask, Handler handler, MainActivity activity, String[] scope, ImageView clearButton, IntRef requestCounter, ValueHolder queryHolder, IntRef nextPage, BooleanHolder loading, BooleanHolder hasMore, BooleanHolder pagedMode, IntRef lastPage, int pageSize, LinkedHashSet seen, GridLayout gridLayout, LinearLayout footer, LinearLayout pager, LinearLayout root, TextView emptyText, TextView countText, TextView prevButton, int cardWidth, int cardHeight, int autoPages, TextView nextButton, TextView pageLabel, TextView hintText, boolean isTv, FlingLimitScrollView scroll, LinearLayout idlePanel) {
        this.guard = guard;
        this.pendingTask = pendingTask;
        this.handler = handler;
        this.activity = activity;
        this.scope = scope;
        this.clearButton = clearButton;
        this.requestCounter = requestCounter;
        this.queryHolder = queryHolder;
        this.nextPage = nextPage;
        this.loading = loading;
        this.hasMore = hasMore;
        this.pagedMode = pagedMode;
        this.lastPage = lastPage;
        this.pageSize = pageSize;
        this.seen = seen;
        this.gridLayout = gridLayout;
        this.footer = footer;
        this.pager = pager;
        this.root = root;
        this.emptyText = emptyText;
        this.countText = countText;
        this.prevButton = prevButton;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.autoPages = autoPages;
        this.nextButton = nextButton;
        this.pageLabel = pageLabel;
        this.hintText = hintText;
        this.isTv = isTv;
        this.scroll = scroll;
        this.idlePanel = idlePanel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Worked case: edits at 0, 100 and 200 ms each remove the task before them. Only the task
     * posted at 200 ms runs, at 520 ms, with the full text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (guard.value) return;
        Runnable existing = pendingTask.value;
        if (existing != null) {
            // Removing a task that has already run has no effect, so an old reference here does
            // nothing.
            handler.removeCallbacks(existing);
        }
        String rawQuery = s != null ? s.toString() : null;
        // A null Editable becomes an empty query rather than a null being handed to runSearch.
        String query = rawQuery == null ? "" : rawQuery;
        // Debounce: the search runs only 320 ms after the last edit
        Runnable task = () -> MainActivity.runSearch(pageSize, cardWidth, cardHeight, autoPages, gridLayout, clearButton,
                footer, pager, root, idlePanel, emptyText, countText, prevButton, nextButton,
                pageLabel, hintText, activity, query, seen, scroll, loading, hasMore,
                pagedMode, requestCounter, nextPage, lastPage, queryHolder, isTv, scope);
        // Stored before posting so that an edit arriving during the delay finds and cancels this
        // exact task.
        pendingTask.value = task;
        handler.postDelayed(task, 320L);
    }
}
