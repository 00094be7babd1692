/*
 * Runnable that shows a detail page later, but only if the activity is still on the "detail"
 * screen for the same query and the shared flag has not been set. It prefers the value stored in
 * the holder and uses the fallback JSON when the holder is empty, then passes these to
 * MainActivity.showDetail.
 */
package app.ui;

import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class DeferredLoadTask implements Runnable {
    public final MainActivity activity;
    public final BooleanHolder state;
    public final ValueHolder holder;
    public final JSONObject fallback;
    public final String query;
    public final JSONObject data;

    public DeferredLoadTask(MainActivity activity, String query, BooleanHolder state, ValueHolder holder, JSONObject fallback, JSONObject data) {
        this.activity = activity;
        this.query = query;
        this.state = state;
        this.holder = holder;
        this.fallback = fallback;
        this.data = data;
    }

    @Override
    public final void run() {
        // Only show the detail if the same detail page is still open and nothing has been shown yet.
        if (Intrinsics.areEqual(this.activity.currentScreen, "detail") && Intrinsics.areEqual(this.activity.currentDetailKey, this.query) && !this.state.value) {
            JSONObject detail = (JSONObject) this.holder.value;
            // A null holder value means nothing was stored, so the fallback object is shown
            // instead.
            if (detail == null) {
                detail = this.fallback;
            }
            MainActivity.showDetail(this.activity, this.query, this.data, this.state, detail, 0);
        }
    }
}
