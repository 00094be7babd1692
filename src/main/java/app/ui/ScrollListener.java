/*
 * Triggers paging as the user scrolls. On every scroll change it measures how much content lies
 * below the visible area, and if that is under a dp threshold it calls MainActivity.loadMoreItems.
 * The call passes the views and the holders it shares with the activity, so the loading code and
 * this listener work from the same state objects.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

public final class ScrollListener implements View.OnScrollChangeListener {
    public final LinearLayout container;
    public final FlingLimitScrollView header;
    public final MainActivity activity;
    public final boolean wide;
    public final IntRef state;
    public final BooleanHolder firstPanel;
    public final BooleanHolder secondPanel;
    public final GridLayout grid;
    public final FrameLayout frame;
    public final TextView label;

    public ScrollListener(LinearLayout container, FlingLimitScrollView header, MainActivity activity, boolean wide, IntRef state, BooleanHolder firstPanel, BooleanHolder secondPanel, GridLayout grid, FrameLayout frame, TextView label) {
        this.container = container;
        this.header = header;
        this.activity = activity;
        this.wide = wide;
        this.state = state;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
        this.grid = grid;
        this.frame = frame;
        this.label = label;
    }

    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int totalH = this.container.getHeight();
        // Content height left below the visible bottom edge, e.g. container 5000px, scrollY 3800,
        // header 800 gives 400px, which at a density of 2 is under dp(650) = 1300 and so loads
        // more.
        int remaining = totalH - (scrollY + this.header.getHeight());
        // Wide layouts start loading 900dp before the end rather than 650dp.
        int threshold = wide ? 900 : 650;
        // Near the bottom of the content: load the next batch.
        if (remaining < this.activity.dp(threshold)) {
            // Receives both the current value read from state and the IntRef itself, which is the
            // same holder given to this listener.
            MainActivity.loadMoreItems(this.state.element, this.frame, this.grid, this.container, this.label, this.activity, this.firstPanel, this.secondPanel, this.state, this.wide);
        }
    }
}
