/*
 * Starts loading the next browse page as the user scrolls near the bottom of the content. Each
 * scroll event reads two shared flags and measures how much content lies below the visible area.
 * When that gap falls under a threshold, it hands every captured view, set and holder to
 * MainActivity.loadBrowsePage along with the current page number. The loading, hasMore and
 * nextPage holders are passed on as the same objects, so the loader and this listener read and
 * write one shared state on later scrolls.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class BrowseScrollLoadListener implements View.OnScrollChangeListener {

    public final int spanCount;
    public final int cellWidth;
    public final int cellHeight;
    public final GridLayout grid;
    public final LinearLayout content;
    public final LinearLayout container;
    public final MainActivity.BrowseSource section;
    public final MainActivity activity;
    /**
     * Set of keys already shown, passed unchanged to the loader on every page request.
     */
    public final LinkedHashSet loadedKeys;
    public final FlingLimitScrollView scrollView;
    /**
     * Shared holders: loading blocks new requests while one is in flight, and hasMore gates
     * whether another page is requested at all.
     */
    public final BooleanHolder loading;
    public final BooleanHolder hasMore;
    public final IntRef nextPage;
    /**
     * Chooses the trigger distance: 900 when true, 720 otherwise, both passed through activity.dp
     * before the comparison.
     */
    public final boolean largeThreshold;

    public BrowseScrollLoadListener(int spanCount, int cellWidth, int cellHeight, GridLayout grid, LinearLayout content, LinearLayout container, MainActivity.BrowseSource section, MainActivity activity, LinkedHashSet loadedKeys, FlingLimitScrollView scrollView, BooleanHolder loading, BooleanHolder hasMore, IntRef nextPage, boolean largeThreshold) {
        this.spanCount = spanCount;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.grid = grid;
        this.content = content;
        this.container = container;
        this.section = section;
        this.activity = activity;
        this.loadedKeys = loadedKeys;
        this.scrollView = scrollView;
        this.loading = loading;
        this.hasMore = hasMore;
        this.nextPage = nextPage;
        this.largeThreshold = largeThreshold;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        BooleanHolder booleanHolder = this.loading;
        // Returning while a load is running keeps a burst of scroll events from starting the same
        // page request several times.
        if (booleanHolder.value) {
            return;
        }
        BooleanHolder booleanHolder2 = this.hasMore;
        if (booleanHolder2.value) {
            LinearLayout linearLayout = this.content;
            int height = linearLayout.getHeight();
            FlingLimitScrollView flingLimitScrollView = this.scrollView;
            // distance left between the visible bottom and the end of the content
            int remaining = height - (flingLimitScrollView.getHeight() + scrollY);
            boolean z = this.largeThreshold;
            // Example: content 5000 px high, scroll view 1200 px, scrollY 3000, so remaining is
            // 800; if dp(720) yields 1440, then 800 < 1440 and the next page is requested.
            int threshold = z ? 900 : 720;
            MainActivity mainActivity = this.activity;
            if (remaining < mainActivity.dp(threshold)) {
                int i8 = this.nextPage.element;
                LinearLayout linearLayout2 = this.container;
                GridLayout gridLayout = this.grid;
                LinkedHashSet linkedHashSet = this.loadedKeys;
                int i9 = this.cellWidth;
                int i10 = this.cellHeight;
                MainActivity.BrowseSource sectionValue = this.section;
                int i11 = this.spanCount;
                // The page number is read from nextPage here, and the IntRef itself is also passed
                // so the loader can change it for the next trigger.
                MainActivity.loadBrowsePage(i11, i9, i10, i8, gridLayout, linearLayout2, linearLayout, sectionValue, mainActivity, linkedHashSet, flingLimitScrollView, booleanHolder, booleanHolder2, this.nextPage, z);
            }
        }
    }
}
