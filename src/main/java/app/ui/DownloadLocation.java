package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The download folder: a document tree the user picked, kept with its persisted permission, or
 * "" for the app's default folder.
 */
public final class DownloadLocation {

    public static String get(Context context) {
        return context.getSharedPreferences("bm_smart_cinema", Context.MODE_PRIVATE).getString("download_tree_uri", "");
    }

    public static void save(Context context, Uri tree) {
        // The grant is taken before the URI is stored, so a failed grant throws and nothing is
        // saved.
        context.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.getSharedPreferences("bm_smart_cinema", Context.MODE_PRIVATE).edit().putString("download_tree_uri", tree.toString()).apply();
    }

    public static void reset(Context context) {
        String tree = get(context);
        if (!tree.isEmpty()) {
            try {
                // Releases the same read and write flags that save took.
                context.getContentResolver().releasePersistableUriPermission(Uri.parse(tree), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (RuntimeException ignored) {
                // The permission may already be gone.
            }
        }
        // The key is removed even when releasing failed, so get returns the default afterwards.
        context.getSharedPreferences("bm_smart_cinema", Context.MODE_PRIVATE).edit().remove("download_tree_uri").apply();
    }
}
