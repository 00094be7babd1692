/*
 * Receives the outcome of a JSON request and posts a RetryRunnable on MainActivity's UI thread,
 * passing it the success flag, the JSON body and message together with the views, tag, column and
 * row counts, seen-item set and dialog holder captured at construction. It does no view work
 * itself, so every layout change happens on the main thread whichever thread calls onResult.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class ActivityResponseListener implements JsonResponseCallback {
    public final MainActivity activity;
    public final TextView label;
    public final int tag;
    public final GridLayout gridLayout;
    public final LinearLayout linearLayout;
    public final ValueHolder dialogHolder;
    public final LinkedHashSet seenSet;
    public final int columns;
    public final int rows;

    public ActivityResponseListener(MainActivity mainActivity, TextView textView, int i, GridLayout gridLayout, LinearLayout linearLayout, ValueHolder valueHolder, LinkedHashSet linkedHashSet, int columns, int rows) {
        this.activity = mainActivity;
        this.label = textView;
        this.tag = i;
        this.gridLayout = gridLayout;
        this.linearLayout = linearLayout;
        this.dialogHolder = valueHolder;
        this.seenSet = linkedHashSet;
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public final void onResult(Boolean bool, JSONObject jSONObject, String str) {
        // Auto-unboxing throws NullPointerException for a null Boolean here, before anything is
        // posted.
        boolean booleanValue = bool;
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new RetryRunnable(this.tag, this.columns, this.rows, this.gridLayout, this.linearLayout, this.label, mainActivity, str, this.seenSet, jSONObject, this.dialogHolder, booleanValue));
    }
}
