/*
 * Moves a request outcome onto the UI thread via runOnUiThread, wrapped in a ViewBinderTask
 * together with the captured views and selected server key.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class ShowCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final LinearLayout root;
    public final String selectedServerKey;
    public final LinearLayout content;
    public final ScrollRowView scrollView;

    public ShowCallback(MainActivity activity, LinearLayout root, String selectedServerKey, LinearLayout content, ScrollRowView scrollView) {
        this.activity = activity;
        this.root = root;
        this.selectedServerKey = selectedServerKey;
        this.content = content;
        this.scrollView = scrollView;
    }

    @Override
    public final void onResult(Boolean success, JSONObject response, String error) {
        // success is unboxed, so a null Boolean throws NullPointerException here.
        boolean bool = success.booleanValue();
        this.activity.runOnUiThread(new ViewBinderTask(this.root, bool, response, this.activity, error, this.selectedServerKey, this.content, this.scrollView));
    }
}
