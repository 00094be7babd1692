/*
 * Moves the result of an actor-page JSON request onto the UI thread. onResult packs the outcome
 * together with the stored activity, container, overlay flag, label and payload into an
 * ActorPageBuilder, then posts it with runOnUiThread.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class ActorPageCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final LinearLayout container;
    public final boolean isOverlay;
    public final String label;
    public final JSONObject payload;

    public ActorPageCallback(MainActivity activity, LinearLayout container, boolean isOverlay, String label, JSONObject payload) {
        this.activity = activity;
        this.container = container;
        this.isOverlay = isOverlay;
        this.label = label;
        this.payload = payload;
    }

    @Override
            public final void onResult(Boolean success, JSONObject response, String message) {
        // success.booleanValue() throws NullPointerException if the callback is handed a null
        // Boolean, so nothing is posted in that case.
        this.activity.runOnUiThread(new ActorPageBuilder(this.container, success.booleanValue(), response, this.activity, message, this.isOverlay, this.label, this.payload));
    }
}
