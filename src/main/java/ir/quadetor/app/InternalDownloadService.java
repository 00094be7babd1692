/*
 * Runs stored download records as a foreground service: startTasks takes QUEUED records that are
 * not already running, up to two on high-memory devices or one otherwise, registers each as a
 * DownloadJob in jobs and runs it on the cached pool while holding a partial wake lock. A job
 * probes the URL with a one-byte range request, then reuses or plans byte-range parts and fetches
 * them in parallel into one temporary file. While the parts run, it polls once a second for speed
 * and stores progress, then moves or copies the finished file to its destination, with up to three
 * tries in all. Pause and cancel intents set the job's stop state and shared flag, which every
 * part loop checks before each read. The static marker methods change one record and return
 * Boolean.TRUE, or leave it alone and return Boolean.FALSE.
 */
package ir.quadetor.app;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.DocumentsContract;

import app.ui.AppUtils;
import app.ui.CallbackAction;
import app.ui.DeviceUtils;
import app.ui.DispatchFunction;
import app.ui.DownloadBatchCallback;
import app.ui.DownloadCallback;
import app.ui.DownloadCompletion;
import app.ui.DownloadJsonCallback;
import app.ui.DownloadRecords;
import app.ui.DownloadRunnable;
import app.ui.IntRef;
import app.ui.Localizer;
import app.ui.SafDocumentFile;
import app.ui.ServiceHelper;
import app.ui.ServiceRunnable;
import app.ui.Transformer;
import app.ui.ValueHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads files in the background, with a progress notification.
 */
public final class InternalDownloadService extends Service {
    // The intents the service understands; PAUSE, RESUME and CANCEL carry the record's "id".
    public static final String ACTION_START = "ir.quadetor.app.download.START";
    public static final String ACTION_PAUSE = "ir.quadetor.app.download.PAUSE";
    public static final String ACTION_RESUME = "ir.quadetor.app.download.RESUME";
    public static final String ACTION_CANCEL = "ir.quadetor.app.download.CANCEL";

    /**
     * Pool threads reach the main thread through this handler: end() posts here after a job
     * finishes.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A job's own thread blocks on its latch while that job's parts run on this same pool, so a
     * pool that creates threads as needed lets both make progress.
     */
    final ExecutorService pool = Executors.newCachedThreadPool();
    // The running jobs by record id.
    final ConcurrentHashMap<Long, DownloadJob> jobs = new ConcurrentHashMap<>();
    /**
     * Created in onCreate without reference counting, so the single release in stopTasks frees it
     * however many times startTasks acquired it.
     */
    PowerManager.WakeLock wakeLock;
    /**
     * Set in onDestroy; startTasks returns at once when it is true, so work posted to the handler
     * after destruction starts no job.
     */
    boolean destroyed;

    public interface Callbacks {
        // A part has written bytes; called at most every 500 ms per part.
        void onProgress();
    }

    // One record being downloaded: its parts, the atomics all of its parts share, and the stop flags.
    public static final class DownloadJob implements Callbacks, Runnable {
        final InternalDownloadService service;
        final JSONObject record;
        final long id;
        final File temp;
        /**
         * Shared with DownloadCompletion, so a failed record stores the number of tries actually
         * made.
         */
        final IntRef attempts = new IntRef();
        /**
         * Holds the first exception from any part of the current try; later ones are dropped
         * through compareAndSet.
         */
        final AtomicReference error = new AtomicReference();
        final AtomicLong bytesDone = new AtomicLong();
        /**
         * -1 until plan() copies in the probed size, and stays at or below zero when the size is
         * unknown, which makes the notification bar indeterminate.
         */
        final AtomicLong bytesTotal = new AtomicLong(-1);
        /**
         * Byte count at the previous one-second tick; the difference from the current count is the
         * speed.
         */
        final AtomicLong lastBytes = new AtomicLong();
        final AtomicLong startBytes = new AtomicLong();
        final AtomicLong speed = new AtomicLong();
        /**
         * Replaced at the start of each try and handed to that try's parts; it is volatile because
         * stop() sets it from the main thread while the pool thread swaps it.
         */
        volatile AtomicBoolean cancelled = new AtomicBoolean();
        // PAUSED or CANCELLED once asked for, else 0.
        volatile int stopState;
        String url;
        String name;
        String mime;
        String fileRef;
        /**
         * Size found by probe(), or -1 when the server reports none.
         */
        long total = -1;
        /**
         * Size the stored parts were planned for, first read from the record's "total"; plan()
         * discards the parts when it differs from the new probe.
         */
        long partsTotal;
        boolean ranges;
        JSONArray parts;

        /**
         * Reads only the id and name from the record; the URL, size and type wait for probe().
         */
        DownloadJob(InternalDownloadService service, JSONObject record) {
            this.service = service;
            this.record = record;
            id = record.optLong("id");
            name = record.optString("name");
            partsTotal = record.optLong("total", -1);
            File dir = service.getExternalFilesDir(null);
            // The path depends only on the id, so a later job for the same record finds the same
            // partial file to resume.
            temp = new File(new File(dir != null ? dir : service.getFilesDir(), "partial"), id + ".part");
        }

        @Override
        public void onProgress() {
            // Runs on the calling part's pool thread, so the notification is posted from there.
            service.notifyProgress(this);
        }

        /**
         * stopState is written before the flag, so when a part's loop sees the flag and ends,
         * attempt() and run() already see a non-zero stop state.
         */
        void stop(int state) {
            stopState = state;
            cancelled.set(true);
        }

        @Override
        public void run() {
            Throwable failure;
            // Tries run at most three times; a stop or a success ends the loop at once.
            for (attempts.element = 1; ; attempts.element++) {
                failure = attempt();
                if (failure == null || stopState != 0 || attempts.element >= 3) {
                    break;
                }
                // Waits 2 s after the first failure and 4 s after the second; a stop asked during
                // the wait is caught by the check at the start of the next try.
                SystemClock.sleep(2000L * attempts.element);
            }
            end(failure);
        }

        // One try: the first request, the parts on the pool, the wait, the saved file.
        Throwable attempt() {
            // A fresh flag, checked after it is set, so a stop asked for meanwhile is not lost.
            cancelled = new AtomicBoolean();
            if (stopState != 0) {
                return null;
            }
            try {
                // The probe runs on every try, so the final URL and size are fresh after a
                // failure.
                probe();
                DownloadRecords.updateAll(service, new DownloadCallback(this, 0));
                plan();
                // Each part counts down exactly once in its finally block, even when it returns
                // early or fails, so this await always ends.
                CountDownLatch latch = new CountDownLatch(parts.length());
                // Cleared so an error from the previous try does not end this one.
                error.set(null);
                for (int i = 0; i < parts.length(); i++) {
                    // All parts share this try's cancelled flag and error, so the first failing
                    // part stops its siblings.
                    service.pool.execute(new DownloadRunnable(parts, i, service, record, temp, this, cancelled, error,
                            latch, bytesDone, bytesTotal, lastBytes, startBytes, speed, url, total));
                }
                // Ticks once a second, so speed is in bytes per second: 5,000,000 then 7,100,000
                // bytes gives 2,100,000, shown as "2.0 MB/s".
                while (!latch.await(1, TimeUnit.SECONDS)) {
                    long now = bytesDone.get();
                    speed.set(now - lastBytes.getAndSet(now));
                    // copyParts() takes a locked snapshot, so the stored parts are not read while
                    // a part thread is updating its "done".
                    DownloadRecords.updateAll(service, new DownloadBatchCallback(this, service, copyParts(), id, now, total, System.currentTimeMillis()));
                }
                Throwable e = (Throwable) error.get();
                // On a stop this returns null or the part error, and run() then ends the loop
                // because stopState is set; the partial file is kept.
                if (e != null || stopState != 0) {
                    return e;
                }
                fileRef = save();
                DownloadRecords.updateAll(service, new CallbackAction(fileRef, this));
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        // GET bytes=0-0: the final URL, the size, range support, the file name and type.
        void probe() throws IOException {
            // The request follows redirects (within one protocol, as HttpURLConnection does), and
            // the final URL is read back below.
            HttpURLConnection connection = open(record.optString("url"));
            try {
                connection.setRequestProperty("Range", "bytes=0-0");
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code);
                }
                // A missing header becomes the string "null", whose part after the last '/' is not
                // a number, so the size falls back to -1; "bytes 0-0/734003200" gives 734003200.
                String range = String.valueOf(connection.getHeaderField("Content-Range"));
                String size = range.substring(range.lastIndexOf('/') + 1);
                // A 206 takes the size from Content-Range; any other status below 400 uses
                // Content-Length, which is -1 when absent.
                total = code != 206 ? connection.getContentLengthLong() : size.matches("\\d+") ? Long.parseLong(size) : -1;
                // Ranges are allowed when the server answered the one-byte request with 206 or
                // advertises byte ranges.
                ranges = code == 206 || "bytes".equals(connection.getHeaderField("Accept-Ranges"));
                // Parts use this post-redirect URL, not the one stored in the record.
                url = connection.getURL().toString();
                Matcher disposition = Pattern.compile("filename=\"?([^\";]+)").matcher(String.valueOf(connection.getHeaderField("Content-Disposition")));
                String path = Uri.parse(url).getLastPathSegment();
                // The name comes from Content-Disposition, then from the last path segment if it
                // has a dot, then from the record. Characters not allowed in file names become
                // '_', so "a:b.mp4" becomes "a_b.mp4".
                name = (disposition.find() ? disposition.group(1) : path != null && path.contains(".") ? path : record.optString("name"))
                        .replaceAll("[\\\\/:*?\"<>|]", "_");
                String type = connection.getContentType();
                // Parameters are dropped, so "video/mp4; charset=x" becomes "video/mp4"; without a
                // Content-Type, video/mp4 is used.
                mime = type == null ? "video/mp4" : type.split(";")[0].trim();
            } finally {
                connection.disconnect();
            }
        }

        // The stored parts when the temporary file is still there for the same size, else new ones.
        void plan() throws JSONException {
            // Parts left by an earlier try of this job come before those stored in the record.
            JSONArray stored = parts != null ? parts : record.optJSONArray("parts");
            // Stored parts are reused only when ranges work, the size is known and unchanged, and
            // the partial file still exists, because their byte offsets point into that file.
            if (stored == null || stored.length() == 0 || !ranges || total <= 0 || total != partsTotal || !temp.exists()) {
                // The old file is deleted because its bytes no longer match the new plan.
                temp.delete();
                temp.getParentFile().mkdirs();
                boolean lowMemory = ((ActivityManager) service.getSystemService(ACTIVITY_SERVICE)).isLowRamDevice();
                // Files of 8 MiB (8,388,608 bytes) or more with range support get 4 parts, or 2 on
                // low-RAM devices; all others get one part.
                int count = ranges && total >= 8L << 20 ? (lowMemory ? 2 : 4) : 1;
                stored = new JSONArray();
                for (int i = 0; i < count; i++) {
                    // The last part takes the remainder. For 10,000,003 bytes in 4 parts, the
                    // parts are 0–2,499,999, 2,500,000–4,999,999, 5,000,000–7,499,999 and
                    // 7,500,000–10,000,002. With an unknown size of -1 the single part ends at -2,
                    // so downloadPart asks for the whole file.
                    long end = i == count - 1 ? total - 1 : total / count * (i + 1) - 1;
                    stored.put(new JSONObject().put("start", total / count * i).put("end", end).put("done", 0));
                }
            }
            parts = stored;
            partsTotal = total;
            // Counters start from the bytes already on disk, so a resumed download shows its real
            // progress and its first speed tick counts only new bytes.
            long done = 0;
            for (int i = 0; i < parts.length(); i++) {
                done += parts.getJSONObject(i).optLong("done");
            }
            bytesDone.set(done);
            lastBytes.set(done);
            startBytes.set(done);
            bytesTotal.set(total);
            speed.set(0);
        }

        JSONArray copyParts() {
            // Locks on the same array the part threads lock while updating "done", and copies
            // through a string so the caller gets an independent copy.
            synchronized (parts) {
                try {
                    return new JSONArray(parts.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        // Moves the finished file to the default folder, or copies it into the chosen document tree.
        String save() throws IOException {
            String tree = record.optString("tree_uri");
            // Without a chosen document tree, the file goes to the app's Movies folder, or to
            // internal files when external storage is unavailable.
            if (tree.isEmpty()) {
                File dir = service.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                dir = dir != null ? dir : service.getFilesDir();
                dir.mkdirs();
                int dot = name.lastIndexOf('.');
                File target = new File(dir, name);
                // Taken names get a counter before the extension: "film.mp4" becomes "film
                // (1).mp4", then "film (2).mp4". A name whose only dot is first, such as ".x",
                // gets the counter at the end.
                for (int i = 1; target.exists(); i++) {
                    target = new File(dir, dot > 0 ? name.substring(0, dot) + " (" + i + ")" + name.substring(dot) : name + " (" + i + ")");
                }
                // renameTo reports failure by returning false, which is turned into an exception
                // so the try can be retried.
                if (!temp.renameTo(target)) {
                    throw new IOException("rename failed: " + target);
                }
                name = target.getName();
                return target.getAbsolutePath();
            }
            Uri treeUri = Uri.parse(tree);
            // The new document is created in the root of the granted tree.
            Uri folder = DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            Uri document = DocumentsContract.createDocument(service.getContentResolver(), folder, mime, name);
            if (document == null) {
                throw new IOException("createDocument failed in " + tree);
            }
            // The temporary file is deleted only after the copy finishes without an exception, so
            // a failed copy can be retried from the same bytes.
            try (InputStream in = new FileInputStream(temp); OutputStream out = service.getContentResolver().openOutputStream(document)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            temp.delete();
            SafDocumentFile file = new SafDocumentFile(service, document);
            if (!file.isAvailable()) {
                throw new IOException("document missing: " + document);
            }
            // The provider may have renamed it, e.g. "x (1).mp4".
            String title = file.getTitle();
            if (title != null) {
                name = title;
            }
            // The content URI string becomes the record's file reference.
            return document.toString();
        }

        // Writes the outcome to the record, posts the last notification and lets the next record start.
        void end(Throwable failure) {
            if (fileRef != null) {
                // The record was already marked COMPLETED in attempt(), so only the notification
                // remains.
                service.notifyDone(this, true);
            } else if (stopState != 0) {
                if (stopState == DownloadRecords.CANCELLED) {
                    // A pause keeps the partial file for a later resume; a cancel removes it.
                    temp.delete();
                }
                DownloadRecords.updateAll(service, new DownloadCallback(this, 1));
                ((NotificationManager) service.getSystemService(NOTIFICATION_SERVICE)).cancel((int) id);
            } else {
                // Records with other ids return Boolean.FALSE and stay unchanged.
                DownloadCompletion completion = new DownloadCompletion(attempts, DownloadRecords.FAILED, System.currentTimeMillis(), failure);
                DownloadRecords.updateAll(service, (Transformer<JSONObject, Object>) record -> record.optLong("id") == id ? completion.transform(record) : Boolean.FALSE);
                service.notifyDone(this, false);
            }
            // The job leaves the map before the post, so the posted runnable does not count it as
            // running.
            service.jobs.remove(id);
            service.handler.post(new ServiceRunnable(service, 0));
        }
    }

    // Sends one of the actions above to the service, as a foreground service from API 26.
    public static void send(Context context, String action, long id) {
        Intent intent = new Intent(context, InternalDownloadService.class).setAction(action).putExtra("id", id);
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 the service must call startForeground soon after this, which
            // onStartCommand does first on every start.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = AppUtils.createDownloadsChannel();
            AppUtils.setDownloadChannelDescription(channel);
            AppUtils.clearChannelSound(channel);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "bankmovie:downloads");
        // Without reference counting, the many acquires in startTasks need only one release.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start goes to the foreground at once with notification id 1, as required after
        // startForegroundService.
        Notification notification = builder(Localizer.localize(this, "دانلودها", "Downloads"), Localizer.localize(this, "در حال دانلود", "Downloading")).setOngoing(true).build();
        if (Build.VERSION.SDK_INT >= 29) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(1, notification);
        }
        // A null intent counts as a start with id 0. A missing action becomes the string "null",
        // which matches no action, so only the post below runs.
        String action = intent != null ? String.valueOf(intent.getAction()) : ACTION_START;
        long id = intent != null ? intent.getLongExtra("id", 0) : 0;
        if (ACTION_PAUSE.equals(action) || ACTION_CANCEL.equals(action)) {
            int state = ACTION_PAUSE.equals(action) ? DownloadRecords.PAUSED : DownloadRecords.CANCELLED;
            DownloadRecords.updateAll(this, new DownloadJsonCallback(id, 0));
            // A running job is stopped through its flags; its record is settled when it ends.
            DownloadJob job = jobs.get(id);
            if (job != null) {
                job.stop(state);
            } else if (state == DownloadRecords.CANCELLED) {
                // Not running: cancelled at once, its temporary file deleted.
                for (JSONObject record : DownloadRecords.load(this)) {
                    // A completed record is left alone; a record that is not running is cancelled
                    // at once.
                    if (record.optLong("id") == id && record.optInt("state") != DownloadRecords.COMPLETED) {
                        job = new DownloadJob(this, record);
                        job.stop(state);
                        // end(null) with a CANCELLED stop deletes the partial file, updates the
                        // record, clears the notification and posts to the handler.
                        job.end(null);
                    }
                }
            }
        } else if (ACTION_RESUME.equals(action)) {
            DownloadRecords.updateAll(this, new DownloadJsonCallback(id, 1));
        }
        // Posted on every start, including pause and cancel.
        handler.post(new ServiceRunnable(this, 0));
        // After the process is killed, the system does not restart the service by itself.
        return START_NOT_STICKY;
    }

    // The system's time limit for data-sync services (API 35): every job pauses, to be resumed later.
    @Override
    public void onTimeout(int startId, int fgsType) {
        // Each job is marked and flagged as PAUSED, so it stops like a user pause and keeps its
        // parts for resuming.
        for (DownloadJob job : jobs.values()) {
            DownloadRecords.updateAll(this, new DownloadJsonCallback(job.id, 0));
            job.stop(DownloadRecords.PAUSED);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    Notification.Builder builder(String title, String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "bankmovie_downloads") : new Notification.Builder(this);
        // Tapping any download notification opens the downloads screen.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, DownloadsActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return builder.setSmallIcon(R.drawable.ic_download).setContentTitle(title).setContentText(text).setContentIntent(open);
    }

    PendingIntent actionIntent(String action, long id) {
        Intent intent = new Intent(this, InternalDownloadService.class).setAction(action).putExtra("id", id);
        // The job id is the request code because extras do not tell PendingIntents apart; with one
        // code, FLAG_UPDATE_CURRENT would make every job's buttons carry the last id.
        return PendingIntent.getService(this, (int) id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // "12.3 MB / 1.2 GB · 2.1 MB/s" with a bar, Pause and Cancel.
    void notifyProgress(DownloadJob job) {
        long done = job.bytesDone.get();
        long total = job.bytesTotal.get();
        // The percentage uses integer arithmetic: 12,900,000 of 1,288,490,188 bytes gives 1.
        String text = size(done) + " / " + (total > 0 ? size(total) : "?") + " · " + size(job.speed.get()) + "/s";
        Notification notification = builder(job.record.optString("title"), text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, total > 0 ? (int) (done * 100 / total) : 0, total <= 0)
                .addAction(0, Localizer.localize(this, "توقف", "Pause"), actionIntent(ACTION_PAUSE, job.id))
                .addAction(0, Localizer.localize(this, "لغو", "Cancel"), actionIntent(ACTION_CANCEL, job.id))
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify((int) job.id, notification);
    }

    void notifyDone(DownloadJob job, boolean completed) {
        // A finished notification replaces the progress one under the same id, and the user can
        // swipe it away.
        String text = completed ? Localizer.localize(this, "دانلود کامل شد", "Download complete") : Localizer.localize(this, "دانلود ناموفق بود", "Download failed");
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify((int) job.id, builder(job.record.optString("title"), text).setAutoCancel(true).build());
    }

    static String size(long bytes) {
        // Sizes of 1 GiB or more use GB, smaller ones MB: 1,288,490,188 gives "1.2 GB" and
        // 12,900,000 gives "12.3 MB". Locale.US keeps the decimal point.
        return bytes >= 1L << 30 ? String.format(Locale.US, "%.1f GB", bytes / 1073741824.0) : String.format(Locale.US, "%.1f MB", bytes / 1048576.0);
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        // A connect wait longer than 15 s or a read stall longer than 30 s throws, which fails the
        // part and so the try.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", "ExampleApp Android");
        return connection;
    }

    static void set(JSONObject record, Object... pairs) {
        try {
            // The arguments alternate key and value; an odd count throws
            // ArrayIndexOutOfBoundsException on the last key.
            for (int i = 0; i < pairs.length; i += 2) {
                record.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, such as for a NaN value, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    // QUEUED records that are not running yet, by order, then created_at.
    static ArrayList<JSONObject> queued(InternalDownloadService service) {
        ArrayList<JSONObject> queued = new ArrayList<>();
        for (JSONObject record : DownloadRecords.load(service)) {
            // Records already in jobs are skipped, so a record is never started twice.
            if (record.optInt("state") == DownloadRecords.QUEUED && !service.jobs.containsKey(record.optLong("id"))) {
                queued.add(record);
            }
        }
        DispatchFunction order = new DispatchFunction(9);
        // Collections.sort is stable, so records with the same order and created_at keep their
        // stored order.
        Collections.sort(queued, (a, b) -> {
            int byOrder = ((Integer) order.transform(a)).compareTo((Integer) order.transform(b));
            return byOrder != 0 ? byOrder : Long.compare(a.optLong("created_at"), b.optLong("created_at"));
        });
        return queued;
    }

    public static void startTasks(InternalDownloadService service) {
        if (service.destroyed) {
            return;
        }
        // The limit counts jobs already running, so a new call adds jobs only up to the free
        // slots.
        int max = DeviceUtils.isHighMemoryDevice(service) ? 2 : 1;
        for (JSONObject record : queued(service)) {
            if (service.jobs.size() >= max) {
                break;
            }
            DownloadJob job = new DownloadJob(service, record);
            service.jobs.put(job.id, job);
            service.wakeLock.acquire();
            service.pool.execute(job);
        }
        if (service.jobs.isEmpty()) {
            // With no job running, stopping is posted rather than done here.
            service.handler.post(new ServiceRunnable(service, 1));
        }
    }

    public static void stopTasks(InternalDownloadService service) {
        // A record queued since the stop was posted keeps the service.
        if (!service.jobs.isEmpty() || !queued(service).isEmpty()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 the foreground stop goes through the helper; before that,
            // stopForeground(true) also removes the notification.
            ServiceHelper.stopForegroundService(service);
        } else {
            service.stopForeground(true);
        }
        service.wakeLock.release();
        service.stopSelf();
    }

    /**
     * The error text is the exception's message, or its class name when the message is null;
     * without an error, any old error is removed.
     */
    public static Object completeDownload(IntRef attempts, int state, long finishedAt, Throwable error, JSONObject record) {
        set(record, "state", state, "finished_at", finishedAt, "updated_at", finishedAt, "attempts", attempts.element, "speed", 0);
        if (error == null) {
            record.remove("error");
        } else {
            set(record, "error", error.getMessage() != null ? error.getMessage() : error.getClass().getName());
        }
        return Boolean.TRUE;
    }

    // One part {start, end, done} of the file: fetched from start + done and written in place.
    public static void downloadPart(JSONArray parts, int index, InternalDownloadService service, JSONObject record, File file, Callbacks callbacks, AtomicBoolean cancelled, AtomicReference error, CountDownLatch latch, AtomicLong bytesDone, AtomicLong bytesTotal, AtomicLong lastBytes, AtomicLong startBytes, AtomicLong speed, String url, long length) {
        HttpURLConnection connection = null;
        try {
            JSONObject part = parts.getJSONObject(index);
            long start = part.getLong("start");
            long end = part.getLong("end");
            long from;
            synchronized (parts) {
                // done is read under the lock because a part thread changes it.
                from = start + part.getLong("done");
            }
            // A part that finished on an earlier try returns here; the finally block still counts
            // the latch down.
            if (end >= 0 && from > end) {
                return;
            }
            connection = open(url);
            // Without a known end (size unknown) the whole file is asked for.
            if (end >= 0) {
                connection.setRequestProperty("Range", "bytes=" + from + "-" + end);
            }
            int code = connection.getResponseCode();
            // A plain 200 is accepted only for a request that starts at 0 and covers the whole
            // file, as a single part does when a server ignores Range.
            boolean whole = code == 200 && from == 0 && (end < 0 || end == length - 1);
            if (code != 206 && !whole) {
                throw new IOException("HTTP " + code + " for part " + index);
            }
            // Each 206 must report the probed size: for 10,000,003 bytes, the header must end in
            // "/10000003", or the remote file has changed and the try fails.
            if (code == 206 && length > 0 && !String.valueOf(connection.getHeaderField("Content-Range")).endsWith("/" + length)) {
                throw new IOException("size changed");
            }
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // "rw" creates the file if needed, and each part writes only its own byte range at
                // its own offset.
                out.seek(from);
                byte[] buffer = new byte[65536];
                long told = 0;
                // The flag is checked before each read, so a stop or a sibling's failure ends this
                // loop after at most one more 64 KiB buffer.
                for (int n; !cancelled.get() && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    synchronized (parts) {
                        part.put("done", part.getLong("done") + n);
                    }
                    bytesDone.addAndGet(n);
                    // told starts at 0, so the first write reports progress at once; later reports
                    // come at least 500 ms apart.
                    if (System.currentTimeMillis() - told >= 500) {
                        told = System.currentTimeMillis();
                        callbacks.onProgress();
                    }
                }
            }
            synchronized (parts) {
                // A stream that ended before the part's last byte counts as an error unless the
                // part was cancelled; a part without a known end cannot be checked.
                if (!cancelled.get() && end >= 0 && start + part.getLong("done") <= end) {
                    throw new IOException("part " + index + " ended early");
                }
            }
        } catch (Exception e) {
            // Only the first error is kept, and the flag stops the other parts of this try.
            error.compareAndSet(null, e);
            cancelled.set(true);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            latch.countDown();
        }
    }

    /**
     * Stores a progress snapshot in the matching record and refreshes that job's notification on
     * each tick.
     */
    public static Object recordProgress(DownloadJob job, InternalDownloadService service, JSONArray parts, long id, long downloaded, long total, long timestamp, JSONObject record) {
        if (record.optLong("id") != id) {
            return Boolean.FALSE;
        }
        set(record, "parts", parts, "downloaded", downloaded, "total", total, "speed", job.speed.get(), "updated_at", timestamp);
        service.notifyProgress(job);
        return Boolean.TRUE;
    }

    public static Object markRunning(DownloadJob job, JSONObject record) {
        if (record.optLong("id") != job.id) {
            return Boolean.FALSE;
        }
        long now = System.currentTimeMillis();
        set(record, "state", DownloadRecords.RUNNING, "started_at", now, "updated_at", now, "total", job.total, "name", job.name, "mime", job.mime);
        return Boolean.TRUE;
    }

    // A paused job keeps its parts; a cancelled one drops them. A record resumed meanwhile stays queued.
    public static Object markStopped(DownloadJob job, JSONObject record) {
        if (record.optLong("id") != job.id || record.optInt("state") == DownloadRecords.QUEUED) {
            return Boolean.FALSE;
        }
        long now = System.currentTimeMillis();
        if (job.stopState == DownloadRecords.PAUSED) {
            // Parts are kept only if planning happened, so a later try can resume from the stored
            // "done" values.
            if (job.parts != null) {
                set(record, "parts", job.copyParts(), "downloaded", job.bytesDone.get());
            }
            set(record, "state", DownloadRecords.PAUSED, "speed", 0, "updated_at", now);
        } else {
            // The parts are removed so the next start plans fresh ones, because end() has deleted
            // the file they point into.
            record.remove("parts");
            set(record, "state", DownloadRecords.CANCELLED, "downloaded", 0, "speed", 0, "updated_at", now, "finished_at", now);
        }
        return Boolean.TRUE;
    }

    // Pause: a queued or running record becomes PAUSED.
    public static Object markPaused(long id, JSONObject record) {
        int state = record.optInt("state");
        if (record.optLong("id") != id || (state != DownloadRecords.QUEUED && state != DownloadRecords.RUNNING)) {
            return Boolean.FALSE;
        }
        set(record, "state", DownloadRecords.PAUSED, "speed", 0, "updated_at", System.currentTimeMillis());
        return Boolean.TRUE;
    }

    // Resume or retry: a paused, failed or cancelled record goes back to the queue.
    public static Object requeue(long id, JSONObject record) {
        int state = record.optInt("state");
        if (record.optLong("id") != id || (state != DownloadRecords.PAUSED && state != DownloadRecords.FAILED && state != DownloadRecords.CANCELLED)) {
            return Boolean.FALSE;
        }
        record.remove("error");
        set(record, "state", DownloadRecords.QUEUED, "attempts", 0, "updated_at", System.currentTimeMillis());
        return Boolean.TRUE;
    }

    public static Object markCompleted(String fileRef, DownloadJob job, JSONObject record) {
        if (record.optLong("id") != job.id) {
            return Boolean.FALSE;
        }
        long now = System.currentTimeMillis();
        // The stored size is the count of bytes actually fetched, which fills in a size the probe
        // could not find.
        long total = job.bytesDone.get();
        record.remove("parts");
        record.remove("error");
        set(record, "file", fileRef, "name", job.name, "total", total, "downloaded", total, "speed", 0, "state", DownloadRecords.COMPLETED,
                "attempts", job.attempts.element, "finished_at", now, "updated_at", now);
        return Boolean.TRUE;
    }

    // De-duplication on enqueue: an unfinished record with the candidate's url takes its place.
    public static Object adoptDuplicate(ValueHolder candidate, long timestamp, JSONObject record) {
        JSONObject wanted = (JSONObject) candidate.value;
        // A completed record never matches, so the same URL can be downloaded again after it
        // finishes.
        if (wanted == null || !record.optString("url").equals(wanted.optString("url")) || record.optInt("state") == DownloadRecords.COMPLETED) {
            return Boolean.FALSE;
        }
        set(record, "updated_at", timestamp);
        // The holder now points at the stored record, so the caller uses it in place of the new
        // candidate.
        candidate.value = record;
        return Boolean.TRUE;
    }

    /**
     * These readers fall back to 0 or "" when a key is missing.
     */
    public static Object readId(JSONObject record) {
        return record.optLong("id");
    }

    public static Object readUrl(JSONObject record) {
        return record.optString("url");
    }

    public static Object readTitle(JSONObject record) {
        return record.optString("title");
    }

    public static Object readName(JSONObject record) {
        return record.optString("name");
    }

    public static Object readFile(JSONObject record) {
        return record.optString("file");
    }

    public static Object readOrder(JSONObject record) {
        return record.optInt("order");
    }
}
