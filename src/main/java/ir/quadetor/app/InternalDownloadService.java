package ir.quadetor.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.ui.IntRef;
import app.ui.ValueHolder;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads files in the background, with a progress notification.
 */
public final class InternalDownloadService extends Service {
    // The intents the service understands; PAUSE, RESUME and CANCEL carry the record's "id".
    public static final String ACTION_START = "ir.quadetor.app.download.START";
    public static final String ACTION_PAUSE = "ir.quadetor.app.download.PAUSE";
    public static final String ACTION_RESUME = "ir.quadetor.app.download.RESUME";
    public static final String ACTION_CANCEL = "ir.quadetor.app.download.CANCEL";

    public interface Callbacks {
    }

    public static final class DownloadJob implements Callbacks {
    }

    // Sends one of the actions above to the service, as a foreground service from API 26.
    public static void send(Context context, String action, long id) {
        throw new UnsupportedOperationException("S12");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ---- Members whose stage comes later (../shared/gaps/00-index.md §3)

    public static void startTasks(InternalDownloadService service) {
        throw new UnsupportedOperationException("S12");
    }

    public static void stopTasks(InternalDownloadService service) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object completeDownload(IntRef attempts, int state, long finishedAt, Throwable error, JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static void downloadPart(JSONArray packs, int index, InternalDownloadService service, JSONObject item, File file, Callbacks callbacks, AtomicBoolean cancelled, AtomicReference error, CountDownLatch latch, AtomicLong bytesDone, AtomicLong bytesTotal, AtomicLong lastBytes, AtomicLong startBytes, AtomicLong speed, String url, long length) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object handleBatchResponse(DownloadJob job, InternalDownloadService service, JSONArray parts, long id, long downloaded, long total, long timestamp, JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object handleStatus(DownloadJob job, JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object handleResult(DownloadJob job, JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object handleStatusResponse(long id, JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

    public static Object handleResultResponse(long id, JSONObject record) {
        throw new UnsupportedOperationException("S12");
    }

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
