/*
 * Editor-action handler for the search box. When the IME search action or an Enter key-down
 * arrives, it cancels any pending runnable on the handler and reads the current input text. It
 * then runs MainActivity.runSearch straight away with all the captured views, shared holders and
 * settings. Any other action returns false and is left to the default handling.
 */
package app.ui;

import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class SearchSubmitListener implements TextView.OnEditorActionListener {
    public final int columns;
    public final LinearLayout container;
    public final int pageSize;
    /**
     * May hold a Runnable earlier posted to handler. removeCallbacks only affects that handler's
     * queue, so the two must belong together.
     */
    public final ValueHolder pendingSearch;
    public final EditText searchInput;
    public final Handler handler;
    public final MainActivity activity;
    public final String[] keywords;
    public final ImageView clearButton;
    public final IntRef filterState;
    public final ValueHolder queryHolder;
    public final IntRef sortState;
    public final BooleanHolder guardA;
    public final BooleanHolder guardB;
    public final BooleanHolder guardC;
    public final IntRef pageState;
    public final LinkedHashSet selectedIds;
    public final GridLayout gridView;
    public final LinearLayout rowContainer;
    public final LinearLayout chipContainer;
    public final LinearLayout footerContainer;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView countView;
    public final int spanCount;
    public final int limitCount;
    public final TextView emptyView;
    public final TextView errorView;
    public final TextView hintView;
    public final boolean hasFilter;
    public final FlingLimitScrollView header;

    public SearchSubmitListener(ValueHolder pendingSearch, EditText searchInput, Handler handler, MainActivity activity, String[] keywords, ImageView clearButton, IntRef filterState, ValueHolder queryHolder, IntRef sortState, BooleanHolder guardA, BooleanHolder guardB, BooleanHolder guardC, IntRef pageState, int columns, LinkedHashSet selectedIds, GridLayout gridView, LinearLayout rowContainer, LinearLayout chipContainer, LinearLayout footerContainer, TextView titleView, TextView subtitleView, TextView countView, int spanCount, int limitCount, int pageSize, TextView emptyView, TextView errorView, TextView hintView, boolean hasFilter, FlingLimitScrollView header, LinearLayout container) {
        this.pendingSearch = pendingSearch;
        this.searchInput = searchInput;
        this.handler = handler;
        this.activity = activity;
        this.keywords = keywords;
        this.clearButton = clearButton;
        this.filterState = filterState;
        this.queryHolder = queryHolder;
        this.sortState = sortState;
        this.guardA = guardA;
        this.guardB = guardB;
        this.guardC = guardC;
        this.pageState = pageState;
        this.columns = columns;
        this.selectedIds = selectedIds;
        this.gridView = gridView;
        this.rowContainer = rowContainer;
        this.chipContainer = chipContainer;
        this.footerContainer = footerContainer;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.countView = countView;
        this.spanCount = spanCount;
        this.limitCount = limitCount;
        this.pageSize = pageSize;
        this.emptyView = emptyView;
        this.errorView = errorView;
        this.hintView = hintView;
        this.hasFilter = hasFilter;
        this.header = header;
        this.container = container;
    }

    @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = true;
                // Key code 66 is KEYCODE_ENTER and action 0 is ACTION_DOWN. keyEvent is null when
                // the IME sends only an action id, so it is checked first.
                boolean enterPressed = keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == 0;
                // actionId 3 is EditorInfo.IME_ACTION_SEARCH. For example, actionId 6 (DONE) with
                // no Enter key-down returns false, as does the Enter key-up.
                if (actionId != 3 && !enterPressed) {
                    handled = false;
                } else {
                    Runnable runnable = (Runnable) this.pendingSearch.value;
                    if (runnable != null) {
                        // Removing the pending runnable stops it from running a second search
                        // after this immediate one.
                        this.handler.removeCallbacks(runnable);
                    }
                    Editable text = this.searchInput.getText();
                    // Reads from the captured searchInput rather than the textView argument. A
                    // null Editable becomes an empty query below.
                    String query = text != null ? text.toString() : null;
                    // runSearch takes its arguments in yet another order. The numeric settings
                    // come first, the query is inserted from the input, and keywords comes last.
                    MainActivity.runSearch(this.columns, this.spanCount, this.limitCount, this.pageSize, this.gridView, this.clearButton, this.rowContainer, this.chipContainer, this.footerContainer, this.container, this.titleView, this.subtitleView, this.countView, this.emptyView, this.errorView, this.hintView, this.activity, query == null ? "" : query, this.selectedIds, this.header, this.guardA, this.guardB, this.guardC, this.filterState, this.sortState, this.pageState, this.queryHolder, this.hasFilter, this.keywords);
                }
                // Returning true tells the editor that the action was consumed, so no default IME
                // action follows.
                return handled;
            }
}
