/*
 * Receives a JSON response and hands the result, the header and content layouts, and the theme to
 * a ViewBinderTask run on the activity's UI thread.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import org.json.JSONObject;

public final class ResultListener implements JsonResponseCallback {
    public final MainActivity activity;
    public final LinearLayout header;
    public final LinearLayout content;
    public final ThemeColors.Theme filter;

    public ResultListener(LinearLayout header, LinearLayout content, MainActivity mainActivity, ThemeColors.Theme theme) {
        this.activity = mainActivity;
        this.header = header;
        this.content = content;
        this.filter = theme;
    }

    @Override
    public final void onResult(Boolean success, JSONObject json, String message) {
        // Unboxing throws NullPointerException if success is null.
        boolean booleanValue = success.booleanValue();
        MainActivity mainActivity = this.activity;
        // Posting through runOnUiThread lets the task update the layouts even when onResult is
        // called from a thread other than the main one.
        mainActivity.runOnUiThread(new ViewBinderTask(mainActivity, this.header, booleanValue, json, this.content, message, this.filter));
    }
}
