/*
 * On every click, hands a fixed set of paging arguments and shared state holders to
 * MainActivity.loadCollectionPage. The int, view and string fields are set once at construction.
 * The BooleanHolder and IntRef fields are references, not values, so any change made during one
 * load is seen by the next click.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

public final class CommentClickListener implements View.OnClickListener {
    public final int limit;
    public final BooleanHolder state;
    public final BooleanHolder isLoading;
    public final GridLayout listContainer;
    public final FrameLayout root;
    public final TextView progress;
    public final MainActivity activity;
    public final String mediaType;
    public final LinearLayout pagerDots;
    public final IntRef currentPage;
    public final int sort;
    public final int showAll;

    /**
     * The constructor takes limit, sort, showAll in that order, but onClick passes sort, showAll,
     * limit. Swapping any of them on either side mixes up three ints without any compile error.
     */
    public CommentClickListener(int limit, int sort, int showAll, FrameLayout root, GridLayout listContainer, LinearLayout pagerDots, TextView progress, MainActivity activity, String mediaType, BooleanHolder state, BooleanHolder isLoading, IntRef currentPage) {
        this.limit = limit;
        this.sort = sort;
        this.state = state;
        this.isLoading = isLoading;
        this.listContainer = listContainer;
        this.root = root;
        this.progress = progress;
        this.mediaType = mediaType;
        this.pagerDots = pagerDots;
        this.currentPage = currentPage;
        this.showAll = showAll;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The shared loading flag and current page go to loadCollectionPage, which keeps them in step
        // across clicks.
        MainActivity.loadCollectionPage(this.sort, this.showAll, this.limit, this.root, this.listContainer, this.pagerDots, this.progress, this.activity, this.mediaType, this.state, this.isLoading, this.currentPage);
    }
}
