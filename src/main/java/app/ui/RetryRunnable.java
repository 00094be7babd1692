/*
 * Applies the outcome of a page load. On success with data, it hands everything to
 * MainActivity.renderPage. Otherwise it shows the retry view with a localized label and a
 * RetryClickListener, clears the grid in mode 1, adds an error view only if the grid is empty, and
 * then refreshes the container.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class RetryRunnable implements Runnable {
    public final int mode;
    public final int cellWidth;
    public final int cellHeight;
    public final GridLayout grid;
    public final LinearLayout container;
    public final TextView retry;
    public final MainActivity activity;
    public final LinkedHashSet seen;
    public final boolean success;
    public final JSONObject data;
    public final ValueHolder staleFallback;

    public RetryRunnable(int mode, int cellWidth, int cellHeight, GridLayout grid, LinearLayout container, TextView retry, MainActivity activity, String label, LinkedHashSet seen, JSONObject data, ValueHolder staleFallback, boolean success) {
        this.retry = retry;
        this.success = success;
        this.data = data;
        this.mode = mode;
        this.grid = grid;
        this.activity = activity;
        this.container = container;
        this.staleFallback = staleFallback;
        this.seen = seen;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    @Override
    public final void run() {
        // Re-enabled before either branch, whatever the outcome.
        this.retry.setEnabled(true);
        if (this.success && this.data != null) {
            MainActivity.renderPage(this.grid, this.seen, this.activity, this.cellWidth, this.cellHeight, this.retry, this.container, this.staleFallback, this.mode, this.data);
            return;
        }
        // Mode 1 discards existing cells, so a failure in that mode always reaches the error view
        // below. In other modes, earlier cells stay, and the error view is skipped if any remain.
        if (this.mode == 1) {
            this.grid.removeAllViews();
        }
        this.retry.setVisibility(View.VISIBLE);
        this.retry.setText(Localizer.localize(this.activity, "\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f", "Retry"));
        // A new listener is set on every failure, built from staleFallback and mode.
        this.retry.setOnClickListener(new RetryClickListener(this.staleFallback, this.mode, 0));
        if (this.grid.getChildCount() == 0) {
            this.activity.hideLoading();
            this.container.addView(this.activity.createErrorView());
        }
        this.activity.refreshContainer(this.container);
    }
}
