/*
 * Reads and writes named sets of long ids as JSON arrays in the bankmovie_notification_dismissals
 * preferences. load keeps the stored order, and save writes at most the last 500 ids in iteration
 * order.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;

/**
 * Named sets of hidden notification ids; each keeps its newest 500 ids.
 */
public final class IdSetStore {
    public static final IdSetStore instance = new IdSetStore();

    public static LinkedHashSet<Long> load(Context context, String name) {
        LinkedHashSet<Long> ids = new LinkedHashSet<>();
        try {
            JSONArray array = new JSONArray(context.getSharedPreferences("bankmovie_notification_dismissals", Context.MODE_PRIVATE).getString(name, "[]"));
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getLong(i));
            }
        } catch (Exception e) {
        }
        return ids;
    }

    public static void save(Context context, String name, LinkedHashSet ids) {
        List list = new ArrayList(ids);
        // Keeps the tail of the set: with 620 ids, indexes 120 to 619 are written, so the earliest
        // inserted ids drop first.
        list = list.subList(Math.max(0, list.size() - 500), list.size());
        // apply writes in the background, so a load right after a save may read the set before or
        // after the change.
        context.getSharedPreferences("bankmovie_notification_dismissals", Context.MODE_PRIVATE).edit().putString(name, new JSONArray(list).toString()).apply();
    }
}
