/*
 * Transformer bound to one download job: mode 0 passes the JSON object to
 * InternalDownloadService.markRunning, any other mode to markStopped, and the service call's
 * return value becomes the result. A non-JSONObject input fails at the cast.
 */
package app.ui;

import ir.quadetor.app.InternalDownloadService;

import org.json.JSONObject;

public final class DownloadCallback implements Transformer {
    public final InternalDownloadService.DownloadJob owner;
    public final int mode;

    public DownloadCallback(InternalDownloadService.DownloadJob owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object transform(Object obj) {
        switch (mode) {
            case 0:
                return InternalDownloadService.markRunning(this.owner, (JSONObject) obj);
            default:
                return InternalDownloadService.markStopped(this.owner, (JSONObject) obj);
        }
    }
}
