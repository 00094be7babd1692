package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Small queries on document provider URIs.
 */
public final class DocumentQueries {

    public static boolean exists(Context context, Uri uri) {
        throw new UnsupportedOperationException("S12");
    }

    public static void closeQuietly(Cursor cursor) {
        throw new UnsupportedOperationException("S12");
    }
}
