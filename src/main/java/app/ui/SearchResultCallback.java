/*
 * Callback for a search request that moves its result onto the UI thread. onResult wraps the
 * success flag, response and message, together with the captured views, flags, paging values,
 * request id and query, in a ResultLoader. It then posts that loader with runOnUiThread.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class SearchResultCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final int requestId;
    public final FrameLayout frame;
    public final BooleanHolder flagA;
    public final TextView titleView;
    public final GridLayout gridView;
    public final LinearLayout container;
    /**
     * Passed by reference, so the ResultLoader reads the live shared value rather than a copy.
     */
    public final IntRef pageState;
    public final BooleanHolder flagB;
    public final int spanCount;
    public final int pageSize;
    public final String query;

    /**
     * The constructor's parameter order differs from both the field order and the ResultLoader
     * argument order, so every value is matched by name.
     */
    public SearchResultCallback(int requestId, int spanCount, int pageSize, FrameLayout frame, GridLayout gridView, LinearLayout container, TextView titleView, MainActivity activity, String query, BooleanHolder flagA, BooleanHolder flagB, IntRef pageState) {
        this.activity = activity;
        this.requestId = requestId;
        this.frame = frame;
        this.flagA = flagA;
        this.titleView = titleView;
        this.gridView = gridView;
        this.container = container;
        this.pageState = pageState;
        this.flagB = flagB;
        this.spanCount = spanCount;
        this.pageSize = pageSize;
        this.query = query;
    }

    @Override
            public final void onResult(Boolean success, JSONObject response, String message) {
        // success.booleanValue() throws NullPointerException on a null Boolean, before anything is
        // posted. The message is passed through as received.
        this.activity.runOnUiThread(new ResultLoader(
            this.requestId,
            this.frame,
            this.flagA,
            this.titleView,
            success.booleanValue(),
            response,
            this.gridView,
            this.container,
            this.activity,
            message,
            this.pageState,
            this.flagB,
            this.spanCount,
            this.pageSize,
            this.query
        ));
    }
}
