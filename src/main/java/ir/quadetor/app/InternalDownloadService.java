package ir.quadetor.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.ui.ValueHolder;

import org.json.JSONObject;

/**
 * Downloads files in the background, with a progress notification.
 */
public final class InternalDownloadService extends Service {
    public static final class DownloadJob {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ---- Members whose stage comes later (../shared/gaps/00-index.md §3)

    public static Object handleResponse(String fileRef, DownloadJob job, JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object handleJsonResponse(ValueHolder candidate, long timestamp, JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object readId(JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object readUrl(JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object readTitle(JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object readName(JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object readFile(JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object readOrder(JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }
}
