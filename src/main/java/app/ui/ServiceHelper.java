/*
 * Takes the download service out of the foreground; flag 1 also removes its notification.
 */
package app.ui;

import ir.quadetor.app.InternalDownloadService;

public final class ServiceHelper {
    public static void stopForegroundService(InternalDownloadService internalDownloadService) {
        internalDownloadService.stopForeground(1);
    }
}
