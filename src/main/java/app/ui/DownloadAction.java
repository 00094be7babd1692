/*
 * Wraps one download entry and its activity as a Producer. Its compute call forwards to the open,
 * remove or retry static helper of DownloadsActivity, chosen by a kind code fixed at construction.
 */
package app.ui;

import ir.quadetor.app.DownloadsActivity;

import org.json.JSONObject;

public final class DownloadAction implements Producer {
    public final int kind;
    public final DownloadsActivity activity;
    public final JSONObject item;

    @Override
    public final Object compute() {
        switch (this.kind) {
            case 0:
                return DownloadsActivity.openItem(this.activity, this.item);
            case 1:
                return DownloadsActivity.removeItem(this.activity, this.item);
            // Any kind other than 0 or 1 lands here, so an unexpected code retries the item.
            default:
                return DownloadsActivity.retryItem(this.activity, this.item);
        }
    }

    public DownloadAction(DownloadsActivity downloadsActivity, JSONObject jSONObject, int i) {
        this.kind = i;
        this.activity = downloadsActivity;
        this.item = jSONObject;
    }
}
