package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * Network callback for search paging. It captures the whole paging state so the UI update can run
 * later with the values from when the request was made.
 */
public final class BrowsePageCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final BooleanHolder loader;
    public final GridLayout grid;
    public final LinearLayout container;
    public final LinearLayout chipRow;
    public final LinkedHashSet seen;
    public final int startIndex;
    public final int endIndex;
    public final BooleanHolder pager;
    public final int pageSize;
    public final IntRef sorter;
    public final int total;
    public final boolean reverse;
    public final FlingLimitScrollView sink;
    public final MainActivity.BrowseSource intent;

    public BrowsePageCallback(int startIndex, int endIndex, int pageSize, int total, GridLayout grid, LinearLayout container, LinearLayout chipRow, MainActivity.BrowseSource intent, MainActivity activity, LinkedHashSet seen, FlingLimitScrollView sink, BooleanHolder loader, BooleanHolder pager, IntRef sorter, boolean reverse) {
        this.activity = activity;
        this.loader = loader;
        this.container = container;
        this.grid = grid;
        this.chipRow = chipRow;
        this.seen = seen;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.pager = pager;
        this.pageSize = pageSize;
        this.sorter = sorter;
        this.total = total;
        this.reverse = reverse;
        this.sink = sink;
        this.intent = intent;
    }

    @Override
    public final void onResult(Boolean success, JSONObject data, String errorMsg) {
        // Unboxing: a null success would throw a NullPointerException here, before any UI work.
        boolean bool = success;
        BooleanHolder pagingHolder = this.loader;
        LinearLayout container = this.container;
        GridLayout gridContainer = this.grid;
        LinearLayout content = this.chipRow;
        LinkedHashSet seen = this.seen;
        BooleanHolder pager = this.pager;
        IntRef nextPage = this.sorter;
        FlingLimitScrollView shelfContainer = this.sink;
        MainActivity.BrowseSource source = this.intent;
        MainActivity mainActivity = this.activity;
        int startIndex = this.startIndex;
        int endIndex = this.endIndex;
        int pageSize = this.pageSize;
        int total = this.total;
        boolean flag = this.reverse;

        // The arguments are passed in a different order than the fields are declared; it must
        // match the SearchResultsUpdater constructor exactly.
        mainActivity.runOnUiThread(new SearchResultsUpdater(pagingHolder, container, bool, data, gridContainer, content, mainActivity,
                errorMsg, seen, startIndex, endIndex, pager, pageSize, nextPage, total, flag, shelfContainer, source));
    }
}
