/*
 * Runs one of eight DownloadsActivity loaders, chosen by kind, for the given activity and key, and
 * returns its result as an Object. Kinds 0 to 6 map to downloads, files, history, queue,
 * completed, failed and paused; any other kind loads everything.
 */
package app.ui;

import ir.quadetor.app.DownloadsActivity;

public final class DownloadsListLoader implements Producer {
    public final int kind;
    public final DownloadsActivity activity;
    public final String key;

    public DownloadsListLoader(DownloadsActivity activity, String str, int i) {
        this.kind = i;
        this.activity = activity;
        this.key = str;
    }

    @Override
    public final Object compute() {
        switch (this.kind) {
            case 0:
                return DownloadsActivity.loadDownloads(this.activity, this.key);
            case 1:
                return DownloadsActivity.loadFiles(this.activity, this.key);
            case 2:
                return DownloadsActivity.loadHistory(this.activity, this.key);
            case 3:
                return DownloadsActivity.loadQueue(this.activity, this.key);
            case 4:
                return DownloadsActivity.loadCompleted(this.activity, this.key);
            case 5:
                return DownloadsActivity.loadFailed(this.activity, this.key);
            case 6:
                return DownloadsActivity.loadPaused(this.activity, this.key);
            default:
                return DownloadsActivity.loadAll(this.activity, this.key);
        }
    }
}
