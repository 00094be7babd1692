/*
 * Supplies one of two DownloadsActivity resources on demand. Mode 0 builds the thumbnail cache and
 * any other mode builds the executor, and every compute call invokes the factory method again.
 */
package app.ui;

import ir.quadetor.app.DownloadsActivity;

public final class DownloadsSupplier implements Producer {
    public final int mode;
    public final DownloadsActivity activity;

    public DownloadsSupplier(DownloadsActivity downloadsActivity, int i) {
        this.mode = i;
        this.activity = downloadsActivity;
    }

    @Override // app.ui.Producer
    public final Object compute() {
        switch (this.mode) {
            case 0:
                return DownloadsActivity.createThumbnailCache(this.activity);
            default:
                return DownloadsActivity.createExecutor(this.activity);
        }
    }
}
