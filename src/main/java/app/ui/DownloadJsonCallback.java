/*
 * Passes a received JSONObject and the stored download id to InternalDownloadService: mode 0 calls
 * markPaused, and any other mode calls requeue.
 */
package app.ui;

import ir.quadetor.app.InternalDownloadService;

import org.json.JSONObject;

public final class DownloadJsonCallback implements Transformer {

    public final int mode;
    public final long id;

    public DownloadJsonCallback(long id, int mode) {
        this.mode = mode;
        this.id = id;
    }

    @Override
    public final Object transform(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        switch (this.mode) {
            case 0:
                return InternalDownloadService.markPaused(this.id, jSONObject);
            default:
                return InternalDownloadService.requeue(this.id, jSONObject);
        }
    }
}
