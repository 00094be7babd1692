/*
 * Receives an API result and passes it to a ListRenderer on the UI thread through runOnUiThread,
 * together with the stored layouts, scroll row, position and key.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class UiResponseCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final LinearLayout container;
    public final LinearLayout contentLayout;
    public final ScrollRowView scrollRow;
    public final int position;
    public final String key;

    /**
     * The parameter order differs from the field order: position comes first and the activity
     * fourth.
     */
    public UiResponseCallback(int i, LinearLayout linearLayout, LinearLayout linearLayout2, MainActivity mainActivity, String str, ScrollRowView scrollRowView) {
        this.activity = mainActivity;
        this.container = linearLayout;
        this.scrollRow = scrollRowView;
        this.contentLayout = linearLayout2;
        this.position = i;
        this.key = str;
    }

    @Override
    public final void onResult(Boolean bool, JSONObject response, String message) {
        // The Boolean is unboxed here, so a null flag throws NullPointerException before anything
        // is posted.
        this.activity.runOnUiThread(new ListRenderer(this.container, bool.booleanValue(), response, this.activity, message, this.scrollRow, this.contentLayout, this.position, this.key));
    }
}
