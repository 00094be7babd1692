package app.ui;

import android.content.Context;

/**
 * The download records, one JSON array in the bankmovie_downloads preferences; every change is
 * made under lock. Clearing them never deletes downloaded files.
 */
public final class DownloadRecords {
    public static final Object lock = new Object();

    public static void clear(Context context) {
        synchronized (lock) {
            context.getSharedPreferences("bankmovie_downloads", 0).edit().putString("records", "[]").apply();
        }
    }
}
