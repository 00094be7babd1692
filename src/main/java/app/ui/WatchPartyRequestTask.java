/*
 * Sends one POST through ApiClient, choosing between two requests by mode, and returns the
 * ApiResult. Mode 0 sends a watch party join request built from the payload. Any other mode sends
 * the payload as avatar_key to the avatar update endpoint, and if the call succeeds with a user
 * object it saves that user in the session.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.ApiClient;

import org.json.JSONObject;

public final class WatchPartyRequestTask implements Producer {
    public final int mode;
    public final Context context;
    public final String payload;

    public WatchPartyRequestTask(Context context, String payload, int mode) {
        this.mode = mode;
        this.context = context;
        this.payload = payload;
    }

    @Override
    public final Object compute() {
        try {
            switch (this.mode) {
                case 0: {
                    ApiClient apiClient = ApiClient.instance;
                    String roomPayload = this.payload;
                    apiClient.getClass();
                    Context context = this.context;
                    return ApiClient.request(context, "watch_party_join", "POST", ApiClient.watchPartyBody(context, roomPayload), false);
                }
                default: {
                    // In this mode the payload is the avatar key itself.
                    JSONObject body = new JSONObject().put("avatar_key", this.payload);
                    ApiClient.instance.getClass();
                    Context context = this.context;
                    ApiClient.ApiResult result = ApiClient.request(context, "avatar_update", "POST", body, true);
                    // Store the updated user returned by the server
                    if (result.success) {
                        // Nothing is saved when the response lacks data or a user object; the
                        // result is returned either way.
                        JSONObject responseBody = result.data;
                        if (responseBody != null) {
                            JSONObject user = responseBody.optJSONObject("user");
                            if (user != null) {
                                Session.instance.getClass();
                                Session.saveUser(context, user);
                            }
                        }
                    }
                    return result;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows anything, including the checked exception JSONObject.put can raise, without
            // declaring it.
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
