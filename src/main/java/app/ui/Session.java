/*
 * Keeps account data in one private SharedPreferences file, storing JSON objects and arrays as
 * strings and parsing them again on every read. A missing or unparsable value reads as an empty
 * object or set. Writes use apply, which updates the in-memory preferences at once, so a read
 * right after a write in the same process sees the new value.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in account and the server's settings, kept in the bankmovie_account preferences.
 * Readers never return null; writers apply in the background.
 */
public final class Session {
    /**
     * All methods here are static and work through the Context passed in.
     */
    public static final Session instance = new Session();

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bankmovie_account", Context.MODE_PRIVATE);
    }

    private static JSONObject readObject(Context context, String key) {
        try {
            // A missing key falls back to "{}" and a stored value that fails to parse is caught,
            // so the caller gets an empty object either way.
            return new JSONObject(prefs(context).getString(key, "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void saveObject(Context context, String key, JSONObject value) {
        prefs(context).edit().putString(key, value.toString()).apply();
    }

    public static String token(Context context) {
        return prefs(context).getString("token", "");
    }

    /**
     * A token made only of whitespace counts as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        return !StringUtils.isBlank(token(context));
    }

    public static void saveSession(Context context, String token, JSONObject user, JSONObject stats) {
        // Token and user go in one edit so both land together; a null stats keeps the previously
        // saved stats instead of removing them.
        SharedPreferences.Editor editor = prefs(context).edit().putString("token", token).putString("user", user.toString());
        if (stats != null) {
            editor.putString("stats", stats.toString());
        }
        editor.apply();
    }

    public static void clearSession(Context context) {
        // Also drops the removed-watchlist keys and last sync time, while features, vip,
        // auth_background and device_id remain after sign-out.
        prefs(context).edit().remove("token").remove("user").remove("stats")
                .remove("removed_watchlist_keys").remove("last_watchlist_sync").apply();
    }

    public static void saveUser(Context context, JSONObject user) {
        saveObject(context, "user", user);
    }

    public static JSONObject getUserInfo(Context context) {
        return readObject(context, "user");
    }

    public static void saveStats(Context context, JSONObject stats) {
        saveObject(context, "stats", stats);
    }

    public static void saveFeatures(Context context, JSONObject features) {
        saveObject(context, "features", features);
    }

    public static JSONObject getConfig(Context context) {
        return readObject(context, "features");
    }

    public static boolean isRegistrationEnabled(Context context) {
        // Registration counts as enabled until saved features say otherwise, including when no
        // features were ever saved.
        return getConfig(context).optBoolean("registration_enabled", true);
    }

    public static void saveVip(Context context, JSONObject vip) {
        saveObject(context, "vip", vip);
    }

    public static JSONObject getPlans(Context context) {
        return readObject(context, "vip");
    }

    public static void saveBackgroundUrl(Context context, String url) {
        prefs(context).edit().putString("auth_background", url).apply();
    }

    public static LinkedHashSet<String> removedWatchlistKeys(Context context) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        try {
            // Entries keep their stored order; a stored value that fails to parse yields an empty
            // set.
            JSONArray array = new JSONArray(prefs(context).getString("removed_watchlist_keys", "[]"));
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.optString(i));
            }
        } catch (Exception e) {
        }
        return keys;
    }

    public static void saveRemovedKeys(Context context, LinkedHashSet<String> keys) {
        // Saved in the set's iteration order, which removedWatchlistKeys reads back in the same
        // order.
        prefs(context).edit().putString("removed_watchlist_keys", new JSONArray(keys).toString()).apply();
    }

    /**
     * A random id made once per install; it names a watch-party guest to the server.
     */
    public static String deviceId(Context context) {
        String id = prefs(context).getString("device_id", "");
        // A missing or whitespace-only id is replaced and written back, so later calls return the
        // same id; clearSession does not remove it.
        if (StringUtils.isBlank(id)) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("device_id", id).apply();
        }
        return id;
    }
}
