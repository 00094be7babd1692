/*
 * Runs one of two API calls chosen by mode and returns the ApiResult. Mode 0 logs in with the
 * identity in key and the password in value. If that login succeeds and a non-blank token comes
 * back, it saves the session. Any other mode posts a watch-party room setting, using key for the
 * party body and value as background_key.
 */
package app.ui;

import android.content.Context;

import ir.quadetor.app.ApiClient;

import org.json.JSONObject;

public final class LoginTask implements Producer {
    public final int mode;
    public final Context context;
    public final String key;
    public final String value;

    /**
     * mode is the last argument: 0 logs in, and any other value changes the room background.
     */
    public LoginTask(Context context, String key, String value, int mode) {
        this.mode = mode;
        this.context = context;
        this.key = key;
        this.value = value;
    }

    @Override
    public final Object compute() {
        try {
            Context context = this.context;
            String str = this.key;
            String value = this.value;
            switch (this.mode) {
                case 0:
                    JSONObject json = new JSONObject();
                    // Only the identity is trimmed; the password is sent exactly as entered,
                    // spaces included.
                    json.put("identity", StringUtils.trim(str).toString());
                    json.put("password", value);
                    ApiClient.ApiResult result = ApiClient.request(context, "login", "POST", json, false);
                    if (result.success) {
                        // org.json optString gives an empty string for a missing key, so token is
                        // null only when data is null; either way, no session is saved.
                        String token = result.data != null ? result.data.optString("token") : null;
                        if (token == null) {
                            token = "";
                        }
                        // A missing user object becomes an empty one, while stats stays null if
                        // absent; all three go to saveSession.
                        JSONObject user = result.data != null ? result.data.optJSONObject("user") : null;
                        if (user == null) {
                            user = new JSONObject();
                        }
                        JSONObject stats = result.data != null ? result.data.optJSONObject("stats") : null;

                        // A blank token skips saving, yet the result is still returned with
                        // success set.
                        if (!StringUtils.isBlank(token)) {
                            Session.saveSession(context, token, user, stats);
                        }
                    }
                    // Returned whether or not login succeeded, so callers must check success
                    // themselves.
                    return result;
                default:
                    JSONObject json2 = ApiClient.watchPartyBody(context, str);
                    json2.put("background_key", value);
                    return ApiClient.request(context, "watch_party_room_settings", "POST", json2, false);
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
