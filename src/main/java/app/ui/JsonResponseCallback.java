/*
 * Callback that reports a request outcome as a Boolean success flag, a JSONObject response and an
 * error string.
 */
package app.ui;

import org.json.JSONObject;

public interface JsonResponseCallback<P1, P2, P3, R> {
    void onResult(Boolean success, JSONObject response, String error);
}
