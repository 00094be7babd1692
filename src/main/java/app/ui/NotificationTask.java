/*
 * Marks one notification as read (action 0) or deletes it (any other action) by posting its id,
 * then returns the ApiResult. After either call, the stats object from the reply, if present, is
 * saved through Session.saveStats. This keeps stored stats in line with what the server sent back.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.ApiClient;

import org.json.JSONObject;

public final class NotificationTask implements Producer {
    public final int action;
    public final Context context;
    public final long notificationId;

    /**
     * action is the last argument: 0 reads the notification, and every other value deletes it.
     */
    public NotificationTask(Context context, long id, int action) {
        this.action = action;
        this.context = context;
        this.notificationId = id;
    }

    @Override
    public final Object compute() {
        try {
            Context context = this.context;
            switch (this.action) {
                case 0:
                    // The long id is sent as a JSON number under notification_id.
                    JSONObject s = new JSONObject().put("notification_id", this.notificationId);
                    ApiClient.ApiResult result = ApiClient.request(context, "notification_read", "POST", s, true);
                    // With no data or no stats in the reply, stored stats stay as they were, and
                    // the result is still returned.
                    if (result.data != null) {
                        JSONObject stats = result.data.optJSONObject("stats");
                        if (stats != null) {
                            Session.saveStats(context, stats);
                        }
                    }
                    return result;

                default:
                    JSONObject s2 = new JSONObject().put("notification_id", this.notificationId);
                    ApiClient.ApiResult result2 = ApiClient.request(context, "notification_delete", "POST", s2, true);
                    // Same handling as the read branch: stats are saved only when the reply
                    // carries them.
                    if (result2.data != null) {
                        JSONObject stats2 = result2.data.optJSONObject("stats");
                        if (stats2 != null) {
                            Session.saveStats(context, stats2);
                        }
                    }
                    return result2;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
