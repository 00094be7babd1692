/*
 * Captures a download's request reference, status, timestamp and error. When a JSONObject arrives
 * through transform, all of them go to InternalDownloadService.completeDownload, whose result is
 * returned.
 */
package app.ui;

import ir.quadetor.app.InternalDownloadService;

import org.json.JSONObject;

public final class DownloadCompletion implements Transformer {
    public final Throwable error;
    public final IntRef request;
    public final int status;
    public final long timestamp;

    public DownloadCompletion(IntRef request, int i, long j, Throwable th) {
        this.request = request;
        this.status = i;
        this.timestamp = j;
        this.error = th;
    }

    @Override // app.ui.Transformer
    public final Object transform(Object obj) {
        // A non-JSONObject argument throws ClassCastException here.
        return InternalDownloadService.completeDownload(request, status, timestamp, error, (JSONObject) obj);
    }
}
