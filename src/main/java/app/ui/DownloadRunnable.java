/*
 * Carries every argument of one InternalDownloadService.downloadPart call so that call can run
 * later as a Runnable. run() only copies its fields to locals and forwards them. The atomic
 * counters, the cancel flag, the error slot and the latch are references supplied by the creator,
 * so whatever downloadPart does to them is visible to every other holder of the same objects.
 */
package app.ui;

import ir.quadetor.app.InternalDownloadService;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DownloadRunnable implements Runnable {
    public final JSONArray packs;
    public final int index;
    public final InternalDownloadService service;
    public final JSONObject item;
    public final File file;
    public final InternalDownloadService.Callbacks callbacks;
    public final AtomicBoolean cancelled;
    public final AtomicReference error;
    /**
     * run() never touches the latch or the counters itself; any counting happens in downloadPart.
     */
    public final CountDownLatch latch;
    public final AtomicLong bytesDone;
    public final AtomicLong bytesTotal;
    public final AtomicLong lastBytes;
    public final AtomicLong startBytes;
    public final AtomicLong speed;

    public final String url;
    public final long length;
    /**
     * Stores the references only; nothing is checked here.
     */
    public DownloadRunnable(
            JSONArray packs,
            int index,
            InternalDownloadService service,
            JSONObject item,
            File file,
            InternalDownloadService.Callbacks callbacks,
            AtomicBoolean cancelled,
            AtomicReference error,
            CountDownLatch latch,
            AtomicLong bytesDone,
            AtomicLong bytesTotal,
            AtomicLong lastBytes,
            AtomicLong startBytes,
            AtomicLong speed,
            String url,
            long length) {
        this.packs = packs;
        this.index = index;
        this.service = service;
        this.item = item;
        this.file = file;
        this.callbacks = callbacks;
        this.cancelled = cancelled;
        this.error = error;
        this.latch = latch;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
        this.lastBytes = lastBytes;
        this.startBytes = startBytes;
        this.speed = speed;

        this.url = url;
        this.length = length;
    }

    @Override
    public final void run() {
        JSONArray packs = this.packs;
        JSONObject item = this.item;
        File file = this.file;

        AtomicBoolean cancelled = this.cancelled;
        AtomicReference error = this.error;
        CountDownLatch latch = this.latch;
        AtomicLong bytesDone = this.bytesDone;
        AtomicLong bytesTotal = this.bytesTotal;
        AtomicLong lastBytes = this.lastBytes;
        AtomicLong startBytes = this.startBytes;
        AtomicLong speed = this.speed;
        String url = this.url;
        long length = this.length;
        // Arguments are positional and six of them in a row are AtomicLong, so the order must
        // match downloadPart's parameter list exactly, and a swap would still compile. Nothing is
        // caught here, so anything downloadPart throws escapes run().
        InternalDownloadService.downloadPart(packs, this.index, this.service, item, file, this.callbacks, cancelled, error,
                latch, bytesDone, bytesTotal, lastBytes, startBytes, speed, url, length);
    }
}
