/*
 * Builds a watch-party poll body for a room with the last event and message ids already seen and
 * sends it as a POST through ApiClient, returning the request's result directly from compute.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.ApiClient;
import org.json.JSONObject;

/**
 * Asks the server for a room's state, members, events and messages after the given ones (0 and 0
 * give the whole state).
 */
public final class WatchPartyPollTask implements Producer {
    public final Context context;
    public final String roomCode;
    public final long afterEventId;
    public final long afterMessageId;

    public WatchPartyPollTask(Context context, String roomCode, long afterEventId, long afterMessageId) {
        this.context = context;
        this.roomCode = roomCode;
        this.afterEventId = afterEventId;
        this.afterMessageId = afterMessageId;
    }

    @Override
    public final Object compute() {
        try {
            JSONObject body = ApiClient.watchPartyBody(context, roomCode);
            // put returns the same object, so both ids are added to the body built by
            // watchPartyBody.
            body.put("after_event_id", afterEventId).put("after_message_id", afterMessageId);
            return ApiClient.request(context, "watch_party_poll", "POST", body, false);
        } catch (Exception e) {
            // Any exception from building or sending is rethrown unchecked with the cause
            // attached, since this compute declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
