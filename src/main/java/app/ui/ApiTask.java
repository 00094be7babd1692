/*
 * Runs one of four deferred jobs on MainActivity, chosen by mode and fed by the strings first and
 * second. Mode 0 uploads an avatar through ApiClient, modes 1 and 2 pass the strings to
 * recordEvent and updateValue, and any other mode parses both strings as JSON for showLoadedLinks.
 * Exceptions leave compute unwrapped.
 */
package app.ui;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiTask implements Producer {
    public final int mode;
    public final MainActivity activity;
    public final String first;
    public final String second;

    public ApiTask(MainActivity mainActivity, String str, String str2, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.first = str;
        this.second = str2;
    }

    /**
     * The argument order (string, activity, string) picks this constructor, which fixes mode 3, so
     * compute takes the default parsing branch.
     */
    public ApiTask(String str, MainActivity mainActivity, String str2) {
        this.mode = 3;
        this.first = str;
        this.activity = mainActivity;
        this.second = str2;
    }

    @Override
    public final Object compute() {
        try {
            switch (this.mode) {
                case 0: {
                    JSONObject body = new JSONObject();
                    body.put("image_base64", this.first);
                    body.put("mime_type", this.second);
                    ApiClient.ApiResult result = ApiClient.request(this.activity, "avatar_upload", "POST", body, true);
                    // The user is saved only on success when data holds a user object, but the
                    // result is returned either way so the caller also sees failures.
                    if (result.success) {
                        JSONObject data = result.data;
                        JSONObject user = data != null ? data.optJSONObject("user") : null;
                        if (user != null) {
                            Session.saveUser(this.activity, user);
                        }
                    }
                    return result;
                }
                case 1: {
                    this.activity.recordEvent(this.first, "history", this.second);
                    return EmptyResult.instance;
                }
                case 2: {
                    this.activity.updateValue(this.first, this.second);
                    return EmptyResult.instance;
                }
                default: {
                    JSONArray array = new JSONArray(this.first);
                    ArrayList list = new ArrayList<>();
                    int length = array.length();
                    for (int index = 0; index < length; index++) {
                        // Elements that are not JSON objects, such as strings, numbers or nulls,
                        // are skipped, so [obj, 5, obj] gives a two-item list.
                        JSONObject entry = array.optJSONObject(index);
                        if (entry != null) {
                            list.add(entry);
                        }
                    }
                    this.activity.showLoadedLinks(new JSONObject(this.second), list);
                    return EmptyResult.instance;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; this throw only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked JSON exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
