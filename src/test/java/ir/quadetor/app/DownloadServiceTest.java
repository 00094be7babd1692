/*
 * Robolectric tests that drive InternalDownloadService directly. Download records are written into
 * DownloadRecords with the fields the app's queueing step writes. A stub server serves a large
 * random file and records which byte ranges were requested. Services are built through Robolectric
 * controllers, and notification actions are replayed by passing their saved intents to
 * onStartCommand. waitFor polls in real time while idling the main looper, so work done outside
 * the main looper can finish. The tests cover pausing and resuming ranged transfers, servers
 * without range support, saving into a picked document tree, and how the boot broadcast handles
 * interrupted records.
 */
package ir.quadetor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;

import app.ui.DownloadRecords;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private ReplacementServer server;
    private Application app;
    /**
     * 8 << 20 is 8,388,608, so the array is 8,400,953 bytes, served as media/video/large.mp4.
     */
    private final byte[] large = new byte[(8 << 20) + 12345];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        server.start();
        // Seed 7 fills the same bytes on every run, so the saved file can be compared byte for
        // byte.
        new Random(7).nextBytes(large);
        server.putMedia("video/large.mp4", large);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // A queued record as MainActivity.saveDownload writes it (the record contract).
    private long queue(String file, String tree) throws Exception {
        // Adds the current record count to the millisecond time, so two records queued in the same
        // millisecond get different ids. At time T with one record already stored, the second id
        // is T+1.
        long id = System.currentTimeMillis() + DownloadRecords.load(app).size();
        DownloadRecords.add(app, new JSONObject().put("id", id).put("url", server.baseUrl().replace("/api", "/media/video/" + file))
                .put("title", "مدار نه S01E02 1080p").put("name", "مدار نه S01E02 1080p.mp4").put("file", "").put("order", 0)
                .put("state", DownloadRecords.QUEUED).put("downloaded", 0).put("total", -1).put("speed", 0).put("parts", new JSONArray())
                .put("tree_uri", tree).put("mime", "").put("error", "").put("attempts", 0).put("created_at", id).put("updated_at", id)
                .put("finished_at", 0).put("media", new JSONObject().put("id", 1)).put("season", 1).put("episode", 2).put("quality", "1080p"));
        return id;
    }

    private InternalDownloadService start(String action, long id) {
        Intent intent = new Intent(app, InternalDownloadService.class).setAction(action).putExtra("id", id);
        // create runs onCreate, and startCommand(0, 1) delivers the intent with start id 1; get
        // returns the live service so tests can check isStoppedBySelf.
        return Robolectric.buildService(InternalDownloadService.class, intent).create().startCommand(0, 1).get();
    }

    private JSONObject record(long id) {
        // A linear scan over freshly loaded records, so each call sees what the service last
        // saved; null when the id is absent.
        for (JSONObject record : DownloadRecords.load(app)) {
            if (record.optLong("id") == id) {
                return record;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 polls 20 ms apart, about 20 s, and each poll also runs main-looper tasks.
        // The final assert turns a timeout into a failure.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private Notification progress(long id) {
        // Looks up the notification by the record id cast to int, which keeps its low 32 bits.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) id);
        // Only a notification with actions counts as progress. The finished-download notification
        // read later goes through getNotification directly.
        return n != null && n.actions != null ? n : null;
    }

    // The notification action, delivered to the service as the system delivers it.
    private void tap(InternalDownloadService service, Notification.Action action) {
        // Start id 2 keeps this delivery separate from the first start's id 1.
        service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 2);
    }

    @Test
    public void rangedDownloadPausesResumesOnlyTheMissingRangesAndCancels() throws Exception {
        // Slows the media replies so the pause lands mid-transfer, while parts remain unfinished.
        server.setMediaDelay(25);
        long id = queue("large.mp4", "");
        InternalDownloadService service = start(InternalDownloadService.ACTION_START, id);
        waitFor(() -> progress(id) != null);
        Notification n = progress(id);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.ic_download, n.getSmallIcon().getResId());
        // The tap target opens DownloadsActivity, and the first action carries the pause label.
        assertEquals(DownloadsActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("توقف", n.actions[0].title.toString());

        tap(service, n.actions[0]);
        // After a pause, the service stops itself, and its progress notification is gone.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        JSONObject paused = record(id);
        assertEquals(DownloadRecords.PAUSED, paused.getInt("state"));
        assertNull(progress(id));
        JSONArray parts = paused.getJSONArray("parts");
        // The transfer was split into four parts.
        assertEquals(4, parts.length());
        HashSet<String> missing = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            JSONObject part = parts.getJSONObject(i);
            // Each part's missing span runs from start plus done to end. A part with start 0, done
            // 1000 and end 2100237 gives "1000-2100237".
            missing.add((part.getLong("start") + part.getLong("done")) + "-" + part.getLong("end"));
        }
        // Less than the whole file was written before the pause.
        assertTrue(paused.getLong("downloaded") < large.length);

        // Resume (the Downloads screen's intent): only the missing ranges are asked for, after the first request.
        server.setMediaDelay(0);
        // Clearing the log means only the resume's requests are compared.
        server.mediaRanges().clear();
        InternalDownloadService resumed = start(InternalDownloadService.ACTION_RESUME, id);
        waitFor(() -> shadowOf(resumed).isStoppedBySelf());
        JSONObject done = record(id);
        assertEquals(DownloadRecords.COMPLETED, done.getInt("state"));
        List<String> asked = server.mediaRanges();
        // The first request is the one-byte probe "0-0". The rest, compared as a set, are exactly
        // the spans left missing at the pause.
        assertEquals("0-0", asked.get(0));
        assertEquals(missing, new HashSet<>(asked.subList(1, asked.size())));
        // The saved name is the URL's file name, not the record's Persian name.
        assertEquals("large.mp4", done.getString("name"));
        File file = new File(done.getString("file"));
        // With an empty tree_uri, the file lands in the app's external Movies folder.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), file.getParentFile());
        assertArrayEquals(large, Files.readAllBytes(file.toPath()));
        // The same notification id now carries the completion text.
        assertEquals("دانلود کامل شد", shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) id)).getContentText());

        // Cancel from the notification: CANCELLED, the temporary file deleted.
        server.setMediaDelay(25);
        long other = queue("large.mp4", "");
        InternalDownloadService third = start(InternalDownloadService.ACTION_START, other);
        waitFor(() -> progress(other) != null);
        // Parts are written to partial/<id>.part under the external files folder while the
        // transfer runs.
        File temp = new File(app.getExternalFilesDir(null), "partial/" + other + ".part");
        assertTrue(temp.exists());
        // The second action is cancel; afterwards the record is CANCELLED and the part file has
        // been deleted.
        tap(third, progress(other).actions[1]);
        waitFor(() -> shadowOf(third).isStoppedBySelf());
        assertEquals(DownloadRecords.CANCELLED, record(other).getInt("state"));
        assertFalse(temp.exists());
    }

    @Test
    public void serverWithoutRangesGivesOneSegment() throws Exception {
        // With range support turned off, the transfer cannot be split.
        server.setRangeSupport(false);
        long id = queue("large.mp4", "");
        InternalDownloadService service = start(InternalDownloadService.ACTION_START, id);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        JSONObject done = record(id);
        assertEquals(DownloadRecords.COMPLETED, done.getInt("state"));
        String whole = "0-" + (large.length - 1);
        // Both logged requests cover the full span 0-8400952, the probe and then the single
        // download, so there is exactly one segment.
        assertEquals(List.of(whole, whole), server.mediaRanges());
        assertArrayEquals(large, Files.readAllBytes(new File(done.getString("file")).toPath()));
    }

    // A record with a picked tree ends up in that folder through the document provider.
    @Test
    public void treeRecordIsSavedThroughTheDocumentProvider() throws Exception {
        // Registers the provider below under the authority that the tree URI names.
        Robolectric.setupContentProvider(FolderProvider.class, "test.documents");
        File folder = new File(app.getCacheDir(), "picked");
        folder.mkdirs();
        // A file with the target name already exists, so createDocument has to choose the "(1)"
        // name.
        Files.write(new File(folder, "sample-sd.mp4").toPath(), new byte[]{1});
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.documents", "picked");
        // The host's file descriptors (ParcelFileDescriptor needs java.io opened on this JDK): the new
        // document's stream is the stand-in's file.
        File saved = new File(folder, "sample-sd (1).mp4");
        // Links the document URI that the provider will return to a real file, so the bytes the
        // service writes can be read back.
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(DocumentsContract.buildDocumentUriUsingTree(tree, "picked/" + saved.getName()), () -> {
            try {
                return new FileOutputStream(saved);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });

        long id = queue("sample-sd.mp4", tree.toString());
        InternalDownloadService service = start(InternalDownloadService.ACTION_START, id);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        JSONObject done = record(id);
        assertEquals(DownloadRecords.COMPLETED, done.getInt("state"));
        // The record takes the name the provider assigned, not the requested one.
        assertEquals("sample-sd (1).mp4", done.getString("name"));
        // For tree records, file holds the document's content URI rather than a path.
        assertTrue(done.getString("file").startsWith("content://test.documents/tree/picked/document/"));
        assertArrayEquals(Files.readAllBytes(ReplacementServer.DATA_FILE.resolveSibling("media/video/sample-sd.mp4")),
                Files.readAllBytes(saved.toPath()));
        // The temporary part file is removed after it is copied into the document.
        assertFalse(new File(app.getExternalFilesDir(null), "partial/" + id + ".part").exists());
    }

    @Test
    public void bootRequeuesInterruptedDownloadsAndSchedulesThePushJobs() throws Exception {
        long running = queue("large.mp4", "");
        long paused = queue("sample-sd.mp4", "");
        List<JSONObject> records = DownloadRecords.load(app);
        // Marks one record RUNNING and the other PAUSED, as if the process had died mid-download.
        for (JSONObject record : records) {
            record.put("state", record.getLong("id") == running ? DownloadRecords.RUNNING : DownloadRecords.PAUSED);
        }
        DownloadRecords.save(app, records);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Idling delivers the broadcast to the app's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // An interrupted RUNNING record goes back to QUEUED, while a user-paused record stays
        // PAUSED.
        assertEquals(DownloadRecords.QUEUED, record(running).getInt("state"));
        assertEquals(DownloadRecords.PAUSED, record(paused).getInt("state"));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Both jobs are registered under these fixed ids.
        assertNotNull(jobs.getPendingJob(21421));
        assertNotNull(jobs.getPendingJob(21422));
        // SDK 35: no data-sync service from BOOT_COMPLETED; the queue waits for the next start.
        assertNull(shadowOf(app).getNextStartedService());
        // Launching the activity is what restarts the queue: once boot has finished, a single
        // ACTION_START is sent.
        MainActivityStartTest.setBaseUrl(server.baseUrl());
        MainActivity activity = MainActivityStartTest.launch();
        MainActivityStartTest.waitFor(() -> activity.bootFinished);
        assertEquals(InternalDownloadService.ACTION_START, shadowOf(app).getNextStartedService().getAction());
    }

    // Stand-in for the system's document provider: a folder in the cache, document ids are paths under it;
    // it creates documents (the call DocumentsContract.createDocument makes) and answers id and name queries.
    public static final class FolderProvider extends ContentProvider {
        /**
         * Document ids are paths under the cache folder, for example "picked/sample-sd.mp4".
         */
        private File file(String id) {
            return new File(getContext().getCacheDir(), id);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Only createDocument is expected; the parent tree's document id names the folder to
            // create in.
            Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
            assertEquals("android:createDocument", method);
            String parentId = DocumentsContract.getDocumentId(parent);
            String displayName = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            String name = displayName;
            // The suffix is always built from the original display name, so taken names give
            // "sample-sd (1).mp4", then "sample-sd (2).mp4", never a stacked "(1) (2)".
            for (int i = 1; file(parentId + "/" + name).exists(); i++) {
                name = displayName.replaceFirst("\\.mp4$", "") + " (" + i + ").mp4";
            }
            try {
                // The empty file is created so that later id and name queries find the document.
                file(parentId + "/" + name).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Bundle out = new Bundle();
            // Returns the new document's URI under the same tree, which the test has already tied
            // to an output stream.
            out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, parentId + "/" + name));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String id = DocumentsContract.getDocumentId(uri);
            // One row with id and display name if the file exists, otherwise an empty cursor.
            // RowBuilder skips columns that are not in the projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (file(id).exists()) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(DocumentsContract.Document.COLUMN_DOCUMENT_ID, id);
                row.add(DocumentsContract.Document.COLUMN_DISPLAY_NAME, file(id).getName());
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
