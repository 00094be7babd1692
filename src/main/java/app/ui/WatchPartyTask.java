/*
 * Watch party work chosen by constructor. The (Context, String, boolean) form posts a close or
 * leave request for a room. The (MainActivity, JSONObject, boolean) form hands a response to the
 * activity's room-closed or room-left handler. In both forms, isClose chooses between the two
 * actions.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class WatchPartyTask implements Producer {
    public final int kind;
    public final Context context;
    public final boolean isClose;
    public final Object payload;

    public WatchPartyTask(Context context, String payload, boolean isClose) {
        this.kind = 0;
        this.context = context;
        this.isClose = isClose;
        this.payload = payload;
    }

    @Override
    public final Object compute() {
        Object payload = this.payload;
        Context appContext = this.context;
        boolean isClose = this.isClose;
        switch (this.kind) {
            case 0:
                // isClose true sends watch_party_close and false sends watch_party_leave;
                // ApiClient.watchPartyBody builds the body from the payload string.
                String action = isClose ? "watch_party_close" : "watch_party_leave";
                ApiClient.instance.getClass();
                ApiClient.ApiResult apiResult = ApiClient.request(appContext, action, "POST", ApiClient.watchPartyBody(appContext, (String) payload), false);
                // Only a successful close clears the saved host room code; a leave or a failed
                // close keeps it.
                if (isClose && apiResult.success) {
                    appContext.getSharedPreferences("bm_smart_cinema", 0).edit().remove("watch_party_host_room_code").apply();
                }
                // The result is returned either way, so the caller has to check success.
                return apiResult;
            default:
                // This branch casts the context to MainActivity, which the second constructor
                // requires.
                MainActivity context = (MainActivity) appContext;
                JSONObject response = (JSONObject) payload;
                if (isClose) {
                    context.onRoomClosed(response);
                } else {
                    context.onRoomLeft(response);
                }
                return EmptyResult.instance;
        }
    }

    public WatchPartyTask(MainActivity context, JSONObject response, boolean isClose) {
        this.kind = 1;
        this.isClose = isClose;
        this.context = context;
        this.payload = response;
    }
}
