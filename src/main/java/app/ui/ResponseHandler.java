/*
 * Bridges a JSON request's completion back to the UI. The constructor captures the views, paging
 * values, query and selection set current when the request was made. onResult hands all of them,
 * plus the outcome, to a UiUpdateTask posted through the activity's runOnUiThread, so the callback
 * may arrive on any thread while the view work runs on the main thread.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class ResponseHandler implements JsonResponseCallback {
    public final MainActivity activity;
    public final TextView statusText;
    public final GridLayout gridLayout;
    public final LinearLayout container;
    public final int position;
    /**
     * Stored by reference, not copied, so changes the caller makes to this set before the task
     * runs are visible to it.
     */
    public final LinkedHashSet selectedItems;
    public final int spanCount;
    public final int limit;
    public final boolean showAll;
    public final int total;
    public final String query;

    public ResponseHandler(int position, int spanCount, int limit, int total, GridLayout gridLayout, LinearLayout container, TextView statusText, MainActivity activity, String query, LinkedHashSet selectedItems, boolean showAll) {
        this.activity = activity;
        this.statusText = statusText;
        this.gridLayout = gridLayout;
        this.container = container;
        this.position = position;
        this.selectedItems = selectedItems;
        this.spanCount = spanCount;
        this.limit = limit;
        this.showAll = showAll;
        this.total = total;
        this.query = query;
    }

    @Override
    public void onResult(Boolean success, JSONObject response, String message) {
        this.activity.runOnUiThread(new UiUpdateTask(this.statusText, success, response, this.gridLayout, this.container, this.activity, message, this.position, this.selectedItems, this.spanCount, this.limit, this.showAll, this.total, this.query));
    }
}
