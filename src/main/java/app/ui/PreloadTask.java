/*
 * Runs one of several background jobs chosen by an integer kind. Kinds 0 to 7 call ApiClient
 * endpoints and copy parts of the JSON response into Session or shared preferences, while the
 * other kinds produce Typeface values through AppFonts. Every branch reads only the stored context
 * and kind, so a task carries no other state. Font kinds pass further PreloadTask instances to
 * AppFonts.loadFont, which forms chains such as 11 to 15 to 13. Any exception thrown inside
 * compute is rethrown unchanged rather than wrapped.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Iterator;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AppFonts;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PreloadTask implements Producer {
    /**
     * Selects the branch in compute. Values 0 to 15 have their own cases, and every other value,
     * including 16 and negatives, takes the default branch, which returns a bold default typeface.
     */
    public final int kind;
    /**
     * Used for every request, preference access and font load in compute.
     */
    public final Context context;

    public PreloadTask(Context context, int kind) { this.kind = kind;this.context = context; }

    @Override
    public final Object compute() {
        try {
            switch (kind) {
                case 0: {
                    ApiClient apiClient;
                    ApiClient.ApiResult apiResult;
                    JSONObject response;
                    JSONObject user;
                    JSONObject stats;
                    JSONObject features;
                    JSONObject vip;
                    apiClient = ApiClient.instance;
                    Context context = this.context;
                    apiResult = ApiClient.request(context, "me", null, null, true);
                    // Each of the four sections is saved on its own. A successful response that
                    // lacks "stats", for example, still saves user, features and vip.
                    if (apiResult.success) {
                        response = apiResult.data;
                        if (response != null && (user = response.optJSONObject("user")) != null) {
                            Session.saveUser(context, user);
                        }
                        if (response != null && (stats = response.optJSONObject("stats")) != null) {
                            Session.saveStats(context, stats);
                        }
                        if (response != null && (features = response.optJSONObject("features")) != null) {
                            Session.saveFeatures(context, features);
                        }
                        if (response != null && (vip = response.optJSONObject("vip")) != null) {
                            Session.saveVip(context, vip);
                        }
                    } else if (apiResult.code == 401) {
                        Session.clearSession(context);
                    }
                    return (Object)apiResult;
                }
                case 1: {
                    ApiClient apiClient2;
                    ApiClient.ApiResult result3;
                    JSONObject response3;
                    JSONObject features;
                    JSONObject vip;
                    apiClient2 = ApiClient.instance;
                    Context context2 = this.context;
                    result3 = ApiClient.request(context2, "config", null, null, false);
                    response3 = result3.data;
                    if (response3 != null) {
                        // optString yields an empty string rather than null for a missing key, so
                        // the blank check below is what filters out an absent URL.
                        String backgroundUrl = response3.optString("background_url");
                        if (backgroundUrl != null) {
                            if (StringUtils.isBlank(backgroundUrl)) {
                                backgroundUrl = null;
                            }
                            if (backgroundUrl != null) {
                                Session.saveBackgroundUrl(context2, backgroundUrl);
                            }
                        }
                    }
                    // Features and vip are saved from the config response whenever data is
                    // present, even if the request did not succeed.
                    if (response3 != null && (features = response3.optJSONObject("features")) != null) {
                        Session.saveFeatures(context2, features);
                    }
                    if (response3 != null && (vip = response3.optJSONObject("vip")) != null) {
                        Session.saveVip(context2, vip);
                    }
                    return (Object)result3;
                }
                case 2: {
                    JSONArray removedKeys;
                    Iterator iterator;
                    Context context3;
                    String stored;
                    String raw;
                    Object parsed;
                    JSONObject body;
                    ApiClient.ApiResult result4;
                    JSONArray syncedItems;
                    // Collects the keys removed locally so the server can delete them too.
                    removedKeys = new JSONArray();
                    context3 = this.context;
                    iterator = Session.removedWatchlistKeys(context3).iterator();
                    while (iterator.hasNext()) {
                        removedKeys.put(iterator.next());
                    }
                    body = new JSONObject();
                    // Local favorites are stored as a JSON array string, and the default is "[]"
                    // when the key has never been written.
                    stored = context3.getSharedPreferences("bm_smart_cinema", 0).getString("favorites", "[]");
                    raw = stored != null ? stored : "[]";
                    try {
                        parsed = new JSONArray(raw);
                    } catch (Throwable it) {
                        // A parse error is kept as a Result.Failure so that exceptionOrNull below
                        // can detect it.
                        parsed = new Result.Failure(it);
                    }
                    // Unparseable stored favorites are sent as an empty list
                    body.put("items", (JSONArray) (Result.exceptionOrNull(parsed) != null ? new JSONArray() : parsed));
                    body.put("removed_keys", removedKeys);
                    result4 = ApiClient.request(context3, "watchlist_sync", "POST", body, true);
                    // On success the server's list replaces the local favorites entirely, and a
                    // response without "items" stores an empty list.
                    if (result4.success) {
                        JSONObject response4 = result4.data;
                        if (response4 == null || (syncedItems = response4.optJSONArray("items")) == null) {
                            syncedItems = new JSONArray();
                        }
                        context3.getSharedPreferences("bm_smart_cinema", 0).edit()
                                .putString("favorites", syncedItems.toString()).apply();
                        // Pending removals are cleared only after a successful sync, so a failed
                        // request keeps them for the next attempt.
                        context3.getSharedPreferences("bankmovie_account", 0).edit().remove("removed_watchlist_keys")
                                .apply();
                        context3.getSharedPreferences("bankmovie_account", 0).edit()
                                .putLong("last_watchlist_sync", System.currentTimeMillis()).apply();
                    } else if (result4.code == 401) {
                        Session.clearSession(context3);
                    }
                    return (Object)result4;
                }
                case 3: {
                    ApiClient.ApiResult result5;
                    JSONObject response5;
                    JSONObject stats;
                    JSONObject body6 = new JSONObject();
                    Context context4 = this.context;
                    result5 = ApiClient.request(context4, "notifications_read_all", "POST", body6, true);
                    response5 = result5.data;
                    // Stats are stored whenever the response carries them, whatever
                    // result5.success is.
                    if (response5 != null && (stats = response5.optJSONObject("stats")) != null) {
                        Session.saveStats(context4, stats);
                    }
                    return (Object)result5;
                }
                case 4: {
                    JSONObject body7 = new JSONObject();
                    return (Object)ApiClient.request(this.context, "comment_media_catalog", "POST", body7, false);
                }
                case 5: {
                    ApiClient.ApiResult result7;
                    JSONObject body8 = new JSONObject();
                    Context context6 = this.context;
                    result7 = ApiClient.request(context6, "logout", "POST", body8, true);
                    // The session is cleared whatever the server answered. The returned result is
                    // rebuilt with success forced to true and keeps the original data, message and
                    // code, so callers always see logout as successful.
                    Session.clearSession(context6);
                    String message = result7.message;
                    int code = result7.code;
                    JSONObject response7 = result7.data;
                    return (Object)new ApiClient.ApiResult(true, response7, message, code);
                }
                case 6: {
                    ApiClient.ApiResult result11;
                    JSONObject response11;
                    JSONObject stats;
                    JSONObject body9 = new JSONObject();
                    Context context7 = this.context;
                    result11 = ApiClient.request(context7, "notifications_clear", "POST", body9, true);
                    response11 = result11.data;
                    if (response11 != null && (stats = response11.optJSONObject("stats")) != null) {
                        Session.saveStats(context7, stats);
                    }
                    return (Object)result11;
                }
                case 7: {
                    Context context8 = this.context;
                    // The body comes from ApiClient.watchPartyBody, and the result is returned
                    // without touching Session.
                    return (Object)ApiClient.request(context8, "watch_party_status", "POST", ApiClient.watchPartyBody(context8, ""), false);
                }
                case 8: {
                    AppFonts appFonts6;
                    appFonts6 = AppFonts.instance;
                    Context preloadContext5 = this.context;
                    // The nested kind-16 task falls to the default branch, whose compute gives a
                    // bold version of the default typeface.
                    return (Object)appFonts6.loadFont(preloadContext5, "irancell_semibold.ttf", new PreloadTask(preloadContext5, 16));
                }
                case 9:
                    // Kinds 9, 10, 12, 13 and 14 all return the plain default typeface.
                    return (Object)AppFonts.instance.defaultTypeface(this.context);
                case 10:
                    return (Object)AppFonts.instance.defaultTypeface(this.context);
                case 11: {
                    Typeface typeface2;
                    AppFonts appFonts;
                    appFonts = AppFonts.instance;
                    Context preloadContext2 = this.context;
                    // Loads the medium face with a kind-15 task, which itself passes a kind-13
                    // task that returns the default typeface. It then derives style 1
                    // (Typeface.BOLD) from whatever loadFont returns.
                    typeface2 = Typeface.create(appFonts.loadFont(preloadContext2, "iransansx_medium.ttf", new PreloadTask(preloadContext2, 15)), 1);
                    return (Object)typeface2;
                }
                case 12:
                    return (Object)AppFonts.instance.defaultTypeface(this.context);
                case 13:
                    return (Object)AppFonts.instance.defaultTypeface(this.context);
                case 14:
                    return (Object)AppFonts.instance.defaultTypeface(this.context);
                case 15: {
                    AppFonts appFonts3;
                    appFonts3 = AppFonts.instance;
                    Context preloadContext3 = this.context;
                    return (Object)appFonts3.loadFont(preloadContext3, "iransansx_regular.ttf", new PreloadTask(preloadContext3, 13));
                }
                default: {
                    Typeface typeface;
                    typeface = Typeface.create(AppFonts.instance.defaultTypeface(this.context), 1);
                    return (Object)typeface;
                }
            }
        } catch (Throwable thrown) {
            // Throwables of any type, checked or not, leave compute exactly as they were thrown.
            // sneakyThrow never returns, so the throw here only completes the method's control
            // flow.
            throw sneakyThrow(thrown);
        }
    }

    // JSONObject.put declares a checked JSONException; rethrow it unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
