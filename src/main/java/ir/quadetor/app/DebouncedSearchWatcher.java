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
 * only the final text of a typing burst triggers refreshSearch.
 */
public final class DebouncedSearchWatcher implements TextWatcher {
    public final BooleanHolder guard;
    public final ValueHolder<Runnable> pendingTask;
    public final Handler handler;
    public final MainActivity activity;
    public final String[] keywords;
    public final ImageView imageView;
    public final IntRef counterState;
    public final ValueHolder<String> queryHolder;
    public final IntRef indexState;
    public final BooleanHolder toggleState;
    public final BooleanHolder loadingState;
    public final BooleanHolder emptyState;
    public final IntRef sizeState;
    public final int columnCount;
    public final LinkedHashSet selectedItems;
    public final GridLayout gridLayout;
    public final LinearLayout headerLayout;
    public final LinearLayout bodyLayout;
    public final LinearLayout footerLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView hintView;
    public final int minWidth;
    public final int maxWidth;
    public final int padding;
    public final TextView countView;
    public final TextView resultView;
    public final TextView messageView;
    public final boolean enabled;
    public final FlingLimitScrollView dataSource;
    public final LinearLayout emptyContainer;

    public DebouncedSearchWatcher(BooleanHolder guard, ValueHolder pendingTask, Handler handler, MainActivity activity, String[] keywords, ImageView imageView, IntRef counterState, ValueHolder queryHolder, IntRef indexState, BooleanHolder toggleState, BooleanHolder loadingState, BooleanHolder emptyState, IntRef sizeState, int columnCount, LinkedHashSet selectedItems, GridLayout gridLayout, LinearLayout headerLayout, LinearLayout bodyLayout, LinearLayout footerLayout, TextView titleView, TextView subtitleView, TextView hintView, int minWidth, int maxWidth, int padding, TextView countView, TextView resultView, TextView messageView, boolean enabled, FlingLimitScrollView dataSource, LinearLayout emptyContainer) {
        this.guard = guard;
        this.pendingTask = pendingTask;
        this.handler = handler;
        this.activity = activity;
        this.keywords = keywords;
        this.imageView = imageView;
        this.counterState = counterState;
        this.queryHolder = queryHolder;
        this.indexState = indexState;
        this.toggleState = toggleState;
        this.loadingState = loadingState;
        this.emptyState = emptyState;
        this.sizeState = sizeState;
        this.columnCount = columnCount;
        this.selectedItems = selectedItems;
        this.gridLayout = gridLayout;
        this.headerLayout = headerLayout;
        this.bodyLayout = bodyLayout;
        this.footerLayout = footerLayout;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.hintView = hintView;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.padding = padding;
        this.countView = countView;
        this.resultView = resultView;
        this.messageView = messageView;
        this.enabled = enabled;
        this.dataSource = dataSource;
        this.emptyContainer = emptyContainer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // While guard is set, edits are ignored and nothing is cancelled or queued, so text
        // changed programmatically under the guard does not start a search.
        if (guard.value) return;
        Runnable existing = pendingTask.value;
        if (existing != null) {
            // Removing the earlier runnable is what makes the debounce work; without it every
            // keystroke would run its own search.
            handler.removeCallbacks(existing);
        }
        String rawQuery = s != null ? s.toString() : null;
        // A null Editable is treated as an empty query rather than passed on as null.
        String query = rawQuery == null ? "" : rawQuery;
        // Debounce: the search runs only 320 ms after the last edit
        Runnable task = () -> MainActivity.runSearch(columnCount, minWidth, maxWidth, padding, gridLayout, imageView,
                headerLayout, bodyLayout, footerLayout, emptyContainer, titleView, subtitleView, hintView, countView,
                resultView, messageView, activity, query, selectedItems, dataSource, toggleState, loadingState,
                emptyState, counterState, indexState, sizeState, queryHolder, enabled, keywords);
        // The new task is stored so the next edit can cancel it; pendingTask and handler must be
        // shared across edits for this to hold.
        pendingTask.value = task;
        handler.postDelayed(task, 320L);
    }
}
