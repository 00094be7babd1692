/*
 * Callback for one page of a type listing. It stores the grid, containers, title, paging numbers,
 * key, query, seen set and append flag at construction. When a JSON response arrives, it hands all
 * of them, with the success flag, response and message, to a ResultsPageUpdater run on the UI
 * thread. The callback itself never touches views.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class TypeListPageCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final int count;
    public final LinkedHashSet<String> seen;
    public final int page;
    public final int offset;
    public final TextView title;
    public final LinearLayout container;
    public final GridLayout grid;
    public final LinearLayout layout;
    public final String key;
    public final boolean append;
    public final String query;
    public final int mode;

    /**
     * The parameter order differs from the order ResultsPageUpdater expects, so adding a parameter
     * means updating both argument lists.
     */
    public TypeListPageCallback(int page, int count, int offset, int mode, GridLayout grid, LinearLayout layout, LinearLayout container, TextView title, MainActivity activity, String key, String query, LinkedHashSet<String> seen, boolean append) {
        this.activity = activity;
        this.layout = layout;
        this.title = title;
        this.grid = grid;
        this.container = container;
        this.key = key;
        this.seen = seen;
        this.page = page;
        this.count = count;
        this.offset = offset;
        this.append = append;
        this.mode = mode;
        this.query = query;
    }

    @Override
    public final void onResult(Boolean success, JSONObject response, String message) {
        // Views may only be changed on the main thread; runOnUiThread posts the updater there, or
        // runs it at once if the result already arrives on that thread.
        this.activity.runOnUiThread(new ResultsPageUpdater(this.layout, this.title, success, response, this.grid, this.container, this.activity, message, this.key, this.seen, this.page, this.count, this.offset, this.append, this.mode, this.query));
    }
}
