/*
 * Binds a download job, its service, an item array and four long values, then forwards them with a
 * received JSONObject to InternalDownloadService.recordProgress and returns its result.
 */
package app.ui;

import ir.quadetor.app.InternalDownloadService;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DownloadBatchCallback implements Transformer {

    public final InternalDownloadService.DownloadJob task;
    public final InternalDownloadService service;
    public final JSONArray items;
    /**
     * The four longs are passed in the order id, offset, count, timestamp, with the JSONObject
     * last.
     */
    public final long id;
    public final long offset;
    public final long count;
    public final long timestamp;

    public DownloadBatchCallback(InternalDownloadService.DownloadJob task, InternalDownloadService service, JSONArray items, long id, long offset, long count, long timestamp) {
        this.task = task;
        this.service = service;
        this.items = items;
        this.id = id;
        this.offset = offset;
        this.count = count;
        this.timestamp = timestamp;
    }

    @Override
    public final Object transform(Object obj) {
        return InternalDownloadService.recordProgress(this.task, this.service, this.items, this.id, this.offset, this.count, this.timestamp, (JSONObject) obj);
    }
}
