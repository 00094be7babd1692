/*
 * Handles clicks on a watch-party entry for a media item. Mode 0 opens the watch party straight
 * away with both JSON objects. Any other mode first pulls a content id from the extra object. If
 * the id is non-blank, it shows an informational message and enqueues an API check with a
 * WatchPartyCallback for the result and a PreloadTask for errors.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import org.json.JSONObject;

public final class WatchPartyClickListener implements View.OnClickListener {
    public final int mode;

    public final MainActivity activity;
    public final JSONObject item;
    public final JSONObject extra;

    public WatchPartyClickListener(MainActivity mainActivity, JSONObject jSONObject, JSONObject jSONObject2, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.item = jSONObject;
        this.extra = jSONObject2;
    }

    @Override
    public final void onClick(View view) {
        JSONObject item = this.item;
        JSONObject extra = this.extra;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                activity.openWatchParty(item, extra);
                return;
            }
            default: {
                activity.getClass();
                String contentId = MainActivity.extractContentId(extra);
                // A blank content id does nothing at all: no message and no request.
                if (!StringUtils.isBlank(contentId)) {
                    MessageUtils.show(activity, Localizer.localize(activity, "در حال بررسی Watch Party...", "Checking Watch Party..."), MessageUtils.MessageType.INFO);
                    ApiClient client = ApiClient.instance;
                    // Mode 1 of the callback receives the same activity and JSON objects, so it
                    // can open the party once the check succeeds.
                    WatchPartyCallback callback = new WatchPartyCallback(activity, item, extra, 1);
                    client.getClass();
                    // Mode 7 of PreloadTask is the error path for this request.
                    PreloadTask errorHandler = new PreloadTask(activity, 7);
                    ApiClient.enqueue(callback, errorHandler);
                }
                return;
            }
        }
    }
}
