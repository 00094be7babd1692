/*
 * Receives a request outcome on the reporting thread and reposts it to the UI thread through
 * runOnUiThread. It posts a SettingsResultRunnable that carries the outcome with the activity,
 * query, holders, media item, comment, position, dialog holder and token captured at construction.
 * The holders are passed as references, so the runnable sees their state when it runs.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class SettingsCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final String searchQuery;
    public final BooleanHolder spoiler;
    public final BooleanHolder notification;
    public final JSONObject mediaItem;
    public final JSONObject comment;
    public final int position;
    public final ValueHolder dialog;
    public final long token;

    public SettingsCallback(MainActivity activity, String searchQuery, BooleanHolder spoiler, BooleanHolder notification, JSONObject mediaItem, JSONObject comment, int position, ValueHolder dialog, long token) {
        this.activity = activity;
        this.searchQuery = searchQuery;
        this.spoiler = spoiler;
        this.notification = notification;
        this.mediaItem = mediaItem;
        this.comment = comment;
        this.position = position;
        this.dialog = dialog;
        this.token = token;
    }

    @Override
    public final void onResult(Boolean success, JSONObject response, String error) {
        // success is unboxed here, so a null Boolean throws NullPointerException before anything
        // is posted.
        boolean bool = success.booleanValue();
        this.activity.runOnUiThread(new SettingsResultRunnable(this.activity, this.searchQuery, bool, response, this.spoiler, this.notification, this.mediaItem, this.comment, error, this.position, this.dialog, this.token));
    }
}
