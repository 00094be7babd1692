/*
 * Entries are kept as one JSON array string in private preferences, which loadAll parses and
 * saveAll overwrites whole; dismiss also cancels the system notification tagged with the key.
 * Because each save replaces the full list, a load and its save must share one hold of lock, or a
 * concurrent update is lost.
 */
package app.ui;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The notifications kept on the device; callers hold lock around a load and its save.
 */
public final class NotificationStore {
    public static final NotificationStore instance = new NotificationStore();
    public static final Object lock = new Object();

    public static ArrayList<JSONObject> loadAll(Context context) {
        ArrayList<JSONObject> items = new ArrayList<>();
        try {
            // A missing key reads as an empty array; non-object elements are skipped, and a parse
            // error returns whatever was gathered so far.
            JSONArray array = new JSONArray(context.getSharedPreferences("bankmovie_notifications", Context.MODE_PRIVATE).getString("items", "[]"));
            for (int i = 0; i < array.length(); i++) {
                if (array.opt(i) instanceof JSONObject) {
                    items.add(array.getJSONObject(i));
                }
            }
        } catch (Exception e) {
        }
        return items;
    }

    public static void saveAll(Context context, List items) {
        context.getSharedPreferences("bankmovie_notifications", Context.MODE_PRIVATE).edit().putString("items", new JSONArray(items).toString()).apply();
    }

    /**
     * Takes down the system notification posted under this key and the stored entries with it.
     */
    public static void dismiss(Context context, String key) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(key, 0);
        synchronized (lock) {
            ArrayList<JSONObject> remaining = new ArrayList<>();
            for (JSONObject item : loadAll(context)) {
                // Every entry whose key equals key is dropped, duplicates included, and the rest
                // keep their order.
                if (!key.equals(item.optString("key"))) {
                    remaining.add(item);
                }
            }
            saveAll(context, remaining);
        }
    }
}
