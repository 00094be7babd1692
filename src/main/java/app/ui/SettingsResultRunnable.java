/*
 * Reports the outcome of a settings request on the UI thread. A failure shows an error message and
 * leaves the dialog open; a success dismisses the dialog found in the shared holder and then shows
 * the server's message if it has one. Only activity, success, response, error and dialog are read
 * by run.
 */
package app.ui;

import android.app.Dialog;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import org.json.JSONObject;

/**
 * UI-thread half of SettingsCallback: closes the dialog and shows the server's message on success,
 * the error otherwise.
 */
public final class SettingsResultRunnable implements Runnable {
    public final MainActivity activity;
    public final String searchQuery;
    public final boolean success;
    public final JSONObject response;
    public final BooleanHolder spoiler;
    public final BooleanHolder notification;
    public final JSONObject mediaItem;
    public final JSONObject comment;
    public final String error;
    public final int position;
    public final ValueHolder dialog;
    public final long token;

    public SettingsResultRunnable(MainActivity activity, String searchQuery, boolean success, JSONObject response, BooleanHolder spoiler, BooleanHolder notification, JSONObject mediaItem, JSONObject comment, String error, int position, ValueHolder dialog, long token) {
        this.activity = activity;
        this.searchQuery = searchQuery;
        this.success = success;
        this.response = response;
        this.spoiler = spoiler;
        this.notification = notification;
        this.mediaItem = mediaItem;
        this.comment = comment;
        this.error = error;
        this.position = position;
        this.dialog = dialog;
        this.token = token;
    }

    @Override
    public final void run() {
        if (!success) {
            // A blank error falls back to the localized generic failure text; the dialog is not
            // dismissed on failure.
            MessageUtils.show(activity, StringUtils.isBlank(error) ? Localizer.localize(activity, "انجام نشد", "Failed") : error, MessageUtils.MessageType.ERROR);
            return;
        }
        // A null holder, or one holding something other than a Dialog, skips the dismiss.
        if (dialog != null && dialog.value instanceof Dialog) {
            ((Dialog) dialog.value).dismiss();
        }
        // A null response or missing message gives an empty string, and then no success message is
        // shown.
        String message = response == null ? "" : response.optString("message");
        if (!StringUtils.isBlank(message)) {
            MessageUtils.show(activity, message, MessageUtils.MessageType.SUCCESS);
        }
    }
}
