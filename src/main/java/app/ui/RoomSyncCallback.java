package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

/**
 * After a room sync, renders fresh state loaded through Session on success, or falls back to
 * the room JSON captured before the request on failure.
 */
public final class RoomSyncCallback implements Transformer {
    public final MainActivity activity;
    public final boolean flag;
    public final JSONObject roomJson;
    public final String subtitle;
    public final String title;

    public RoomSyncCallback(MainActivity activity, JSONObject roomJson, boolean flag, String title, String subtitle) {
        this.activity = activity;
        this.roomJson = roomJson;
        this.flag = flag;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override // app.ui.Callback
    public final Object transform(Object obj) {
        ApiClient.ApiResult apiResult = (ApiClient.ApiResult) obj;
        Intrinsics.checkNotNullParameter(apiResult, "result");
        JSONObject room;
        if (!apiResult.success) {
            room = this.roomJson;
        } else {
            Session.instance.getClass();
            room = Session.getUserInfo(this.activity);
        }
        this.activity.renderRoom(room, this.flag, this.title, this.subtitle);
        return EmptyResult.instance;
    }
}
