/*
 * Handles one JSON response in one of two ways, chosen by kind. Kind 0, built by the ValueHolder
 * constructor, builds a series search URL and loads it with loadPage. It hands the first
 * response's flag, JSON and message, together with the holder, to a UiResultHandler, so both
 * results are handled together. Kind 1, built by the String constructor, posts a
 * LoadResultRunnable with every field to the UI thread. The payload field holds a ValueHolder for
 * kind 0 and a String for kind 1, and each branch casts it accordingly. A null Boolean fails on
 * unboxing in either branch.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.io.Serializable;
import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class SeriesLoadCallback implements JsonResponseCallback {
    public final int kind;
    public final MainActivity activity;
    public final TextView titleView;
    public final GridLayout gridView;
    public final LinearLayout layout;
    public final int categoryId;
    public final LinkedHashSet selected;
    public final int spanCount;
    public final int itemCount;
    public final String seriesKey;
    public final Serializable payload;

    public SeriesLoadCallback(MainActivity activity, String seriesKey, int categoryId, TextView titleView, GridLayout gridView, LinearLayout layout, ValueHolder valueHolder, LinkedHashSet selected, int spanCount, int itemCount) {
        this.kind = 0;
        this.activity = activity;
        this.seriesKey = seriesKey;
        this.categoryId = categoryId;
        this.titleView = titleView;
        this.gridView = gridView;
        this.layout = layout;
        this.payload = valueHolder;
        this.selected = selected;
        this.spanCount = spanCount;
        this.itemCount = itemCount;
    }

    /**
     * Arguments arrive as (categoryId, spanCount, itemCount, grid, layout, title, activity,
     * seriesKey, payload, selected), which is not the field order.
     */
    public SeriesLoadCallback(int i, int i2, int i3, GridLayout gridLayout, LinearLayout linearLayout, TextView textView, MainActivity mainActivity, String str, String str2, LinkedHashSet linkedHashSet) {
        this.kind = 1;
        this.activity = mainActivity;
        this.titleView = textView;
        this.gridView = gridLayout;
        this.layout = linearLayout;
        this.categoryId = i;
        this.selected = linkedHashSet;
        this.spanCount = i2;
        this.itemCount = i3;
        this.seriesKey = str;
        this.payload = str2;
    }

    @Override // app.ui.JsonResponseCallback
    public final void onResult(Boolean bool, JSONObject jSONObject, String str) {
        Serializable serializable = this.payload;
        switch (this.kind) {
            case 0:
                boolean booleanValue = bool.booleanValue();
                MainActivity mainActivity = this.activity;
                int i = this.categoryId;
                // The final 12 is passed to buildSearchUrl along with seriesKey, the "series" type
                // and the category id.
                String url = mainActivity.buildSearchUrl(this.seriesKey, "series", i, 12);
                TextView textView = this.titleView;
                GridLayout gridLayout = this.gridView;
                LinearLayout linearLayout = this.layout;
                mainActivity.loadPage(url, 2, new UiResultHandler(i, this.spanCount, this.itemCount, gridLayout, linearLayout, textView, mainActivity, str, this.selected, jSONObject, (ValueHolder) serializable, booleanValue));
                return;
            default:
                boolean booleanValue2 = bool.booleanValue();
                // runOnUiThread is used because this callback may run off the main thread, and the
                // runnable touches views.
                this.activity.runOnUiThread(new LoadResultRunnable(this.titleView, booleanValue2, jSONObject, this.activity, this.gridView, this.layout, str, this.categoryId, this.selected, this.spanCount, this.itemCount, this.seriesKey, (String) serializable));
                return;
        }
    }
}
