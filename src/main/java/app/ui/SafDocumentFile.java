/*
 * MediaItem backed by a content Uri and resolved through the download service's ContentResolver.
 * Availability is delegated to DocumentQueries.exists, and the title comes from the document's
 * display-name column.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import ir.quadetor.app.InternalDownloadService;

public final class SafDocumentFile extends MediaItem {

    public final InternalDownloadService service;
    public final Uri uri;

    public SafDocumentFile(InternalDownloadService internalDownloadService, Uri uri) {
        this.service = internalDownloadService;
        this.uri = uri;
    }

    @Override
    public final boolean isAvailable() {
        return DocumentQueries.exists(this.service, this.uri);
    }

    @Override
    public final String getTitle() {
        Context context = this.service;
        Uri uri = this.uri;
        ContentResolver contentResolver = context.getContentResolver();
        String name = null;
        Cursor cursor = null;
        try {
            // Only the first column of the first row is read; a missing row or a null name leaves
            // the result null.
            cursor = contentResolver.query(uri, new String[]{"_display_name"}, null, null, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w("DocumentFile", "Failed query: " + e);
        } finally {
            DocumentQueries.closeQuietly(cursor);
        }
        return name;
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }
}
