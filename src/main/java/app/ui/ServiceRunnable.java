/*
 * Starts the download service's tasks when kind is 0 and stops them for any other kind, as a
 * Runnable that can be posted.
 */
package app.ui;

import ir.quadetor.app.InternalDownloadService;

public final class ServiceRunnable implements Runnable {
    public final int kind;
    public final InternalDownloadService service;

    public ServiceRunnable(InternalDownloadService internalDownloadService, int i) {
        this.kind = i;
        this.service = internalDownloadService;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                InternalDownloadService.startTasks(this.service);
                return;
            default:
                InternalDownloadService.stopTasks(this.service);
                return;
        }
    }
}
