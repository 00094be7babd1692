package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The download records, one JSON array in the bankmovie_downloads preferences; every change is
 * made under lock. Clearing them never deletes downloaded files.
 */
public final class DownloadRecords {
    /**
     * Every read and write of the records key goes through this monitor. It is reentrant, so add
     * and updateAll can call load and save while holding it.
     */
    public static final Object lock = new Object();

    // The record states (the "state" field).
    public static final int QUEUED = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;
    public static final int COMPLETED = 3;
    public static final int FAILED = 4;
    public static final int CANCELLED = 5;

    public static void clear(Context context) {
        synchronized (lock) {
            // apply writes in the background, unlike save, which uses commit.
            context.getSharedPreferences("bankmovie_downloads", Context.MODE_PRIVATE).edit().putString("records", "[]").apply();
        }
    }

    // Every record, in stored order; a damaged store reads as empty.
    public static ArrayList<JSONObject> load(Context context) {
        synchronized (lock) {
            ArrayList<JSONObject> records = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(context.getSharedPreferences("bankmovie_downloads", Context.MODE_PRIVATE).getString("records", "[]"));
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not JSON objects are skipped, not treated as damage.
                    if (array.opt(i) instanceof JSONObject) {
                        records.add(array.getJSONObject(i));
                    }
                }
            } catch (Exception e) {
                records.clear();
            }
            return records;
        }
    }

    public static void save(Context context, List<JSONObject> records) {
        synchronized (lock) {
            // commit blocks until the write is stored.
            context.getSharedPreferences("bankmovie_downloads", Context.MODE_PRIVATE).edit().putString("records", new JSONArray(records).toString()).commit();
        }
    }

    public static void add(Context context, JSONObject record) {
        synchronized (lock) {
            ArrayList<JSONObject> records = load(context);
            records.add(record);
            save(context, records);
        }
    }

    // Runs the mutator over every record and saves them; true when it returned TRUE for any.
    public static boolean updateAll(Context context, Transformer mutator) {
        synchronized (lock) {
            ArrayList<JSONObject> records = load(context);
            boolean matched = false;
            for (JSONObject record : records) {
                matched |= Boolean.TRUE.equals(mutator.transform(record));
            }
            // Saved even when no record matched, since the mutator may have changed any record.
            save(context, records);
            return matched;
        }
    }
}
