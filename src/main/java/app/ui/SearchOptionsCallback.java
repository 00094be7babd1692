/*
 * Receives a JSON API result and routes it by mode. Mode 0 hands the result to PopulateItemsTask
 * on the UI thread to fill a row. Any other mode stores the fetched search options on the activity
 * and in preferences, then runs an optional completion callback on the UI thread.
 */
package app.ui;

import android.content.SharedPreferences;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class SearchOptionsCallback implements JsonResponseCallback {
    public final int mode;                 // 0: row load result, 1: search options result
    public final MainActivity activity;
    public final Object prefs;     // mode0: row container ; mode1: SharedPreferences
    public final Object row;       // mode0: row view      ; mode1: completion callback (may be null)

    public SearchOptionsCallback(MainActivity activity, Object prefs, Object row, int mode) {
        this.mode = mode; this.activity = activity; this.prefs = prefs;
        this.row = row;
    }

    @Override
    public final void onResult(Boolean success, JSONObject json, String errorMessage) {
        switch (mode) {
            case 0: {
                LinearLayout container = (LinearLayout) prefs;
                ScrollRowView rowView = (ScrollRowView) row;

                activity.runOnUiThread(new PopulateItemsTask(success, json, container, activity, errorMessage, rowView));
            }

            break;
            default: {
                // The loading flag is cleared before the result is checked, so it is cleared on
                // failure too.
                activity.searchOptionsLoading = false;

                // Options are cached only when the call succeeded and the status field equals
                // success, ignoring case; the JSON text and the current time in milliseconds are
                // saved together.
                if (success && json != null && StringExtensions.equalsIgnoreCase(json.optString("status"), "success")) {
                    activity.searchOptions = json;
                    ((SharedPreferences) prefs).edit()
                            .putString("archive3_search_options_json", json.toString())
                            .putLong("archive3_search_options_at", System.currentTimeMillis())
                            .apply();
                }
                // The callback runs whether or not the options were updated.
                Producer cached = (Producer) row;
                if (cached != null) activity.runOnUiThread(new ActivityRunnable2(3, cached));
            }

            break;
        }
    }
}
