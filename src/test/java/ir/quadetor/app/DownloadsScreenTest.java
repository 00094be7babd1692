/*
 * Drives the downloads screen under Robolectric against the stub server. setUp seeds six download
 * records with their files through DownloadRecords, and each test then opens DownloadsActivity
 * from the home drawer of MainActivity. The tests check the list, the filter chips, the dialogs,
 * and the services and activities the taps start. openFromDrawer must run before any helper that
 * reads `screen`. The card helpers find views by their visible text, and nextService takes
 * started-service intents in the order they were started.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityShellTest.findByDescription;
import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.DownloadLocation;
import app.ui.DownloadRecords;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsScreenTest {
    /**
     * Stub HTTP server; setUp starts it and passes its base URL to the app before any screen is
     * launched.
     */
    private ReplacementServer server;
    /**
     * Set only by openFromDrawer, so it stays null in a test that never opens the screen; tearDown
     * checks for that.
     */
    private ActivityController<DownloadsActivity> controller;
    private DownloadsActivity screen;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * External Movies directory of the app, where file() writes the files of completed records.
     */
    private File movies;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        JSONObject orbit = new JSONObject().put("id", "orbit");
        // Order and fields matter to the tests. The two Orbit records share media id "orbit" and
        // carry season and episode, which produces the episode picker. The running record's total
        // of 100 overrides the 5 set by record(), so 50 downloaded shows as 50%.
        DownloadRecords.save(app, Arrays.asList(
                record(1001, "Orbit S01E02", DownloadRecords.COMPLETED).put("file", file("orbit-2.mp4")).put("media", orbit).put("season", 1).put("episode", 2).put("finished_at", 5000),
                record(1002, "Orbit S01E01", DownloadRecords.COMPLETED).put("file", file("orbit-1.mp4")).put("media", orbit).put("season", 1).put("episode", 1).put("finished_at", 4000),
                record(1003, "Nine 10", DownloadRecords.COMPLETED).put("file", file("nine.mp4")).put("finished_at", 6000),
                record(2000, "Nine 2", DownloadRecords.RUNNING).put("downloaded", 50).put("total", 100).put("speed", 10),
                record(3000, "Nine 1", DownloadRecords.PAUSED),
                record(4000, "Alpha", DownloadRecords.FAILED).put("error", "HTTP 500").put("finished_at", 4500)));
        // A 50-byte partial file for running download 2000, matching its 50 downloaded bytes;
        // deleting that download must remove it.
        File part = new File(app.getExternalFilesDir(null), "partial/2000.part");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), new byte[50]);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Base record: the file name is the title plus ".mp4", the url is built from the id, and total
     * is 5. Later put calls on the result overwrite any of these.
     */
    private static JSONObject record(long id, String title, int state) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("name", title + ".mp4").put("state", state).put("url", "http://localhost/" + id).put("total", 5);
    }

    /**
     * Writes five bytes, matching the records' total of 5, and returns the absolute path that the
     * record stores under "file".
     */
    private String file(String name) throws Exception {
        File file = new File(movies, name);
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        return file.getPath();
    }

    // The user opens the drawer on the home screen and taps "Downloads".
    private void openFromDrawer() throws Exception {
        MainActivity main = launch();
        waitFor(() -> "home".equals(main.currentScreen));
        shadowOf(main).getNextStartedActivity(); // the first-run setup
        // Idling 400 ms on the main looper's clock lets the drawer open before it is searched by
        // tag.
        findByDescription(main.root, "منو").performClick();
        idle();
        View drawer = main.getWindow().getDecorView().findViewWithTag("bm_fast_drawer");
        ((View) findText(drawer, "دانلودها").getParent()).performClick();
        idle();
        // Because the setup activity was discarded above, the next started activity is the one the
        // Downloads row launched.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadsActivity.class.getName(), started.getComponent().getClassName());
        // Builds the screen from the very intent the drawer sent; setup() takes it through create,
        // start and resume.
        controller = Robolectric.buildActivity(DownloadsActivity.class, started).setup();
        screen = controller.get();
        // The screen loads records on its own, so the test waits until all six cards are present.
        waitFor(() -> titles().size() == 6);
        // Clears services started during loading, so nextService sees only those caused by the
        // test's taps.
        shadowOf(app).clearStartedServices();
    }

    private static void idle() {
        // Advances the main looper's fake clock by 400 ms and runs whatever falls due, such as
        // animations and posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * A card's title is the first child of its second child, which is itself a ViewGroup. Children
     * of the list that are not ViewGroups are skipped.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.list.getChildCount(); i++) {
            View card = screen.list.getChildAt(i);
            if (card instanceof ViewGroup) {
                titles.add(((TextView) ((ViewGroup) ((ViewGroup) card).getChildAt(1)).getChildAt(0)).getText().toString());
            }
        }
        return titles;
    }

    private View card(String title) {
        // The parent of the title text is the card, which tap() and containing() then search for
        // buttons and status text.
        return (View) findText(screen.list, title).getParent();
    }

    private void tap(String title, String button) {
        findText(card(title), button).performClick();
    }

    /**
     * Depth-first search for the first TextView whose text contains `part`; returns null when
     * nothing matches. The loop condition also stops on views that are not ViewGroups.
     */
    private TextView containing(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = containing(((ViewGroup) view).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        // Casts whatever dialog was shown last, so the caller must have just opened an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // The dialog hands the button's click to its handler.
    private static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the dismissal and the handler's follow-up work on the main looper finish
        // before the test asserts.
        idle();
    }

    private void nextService(String action, long id) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(action, intent.getAction());
        // The default of -1 matches no seeded id, so an intent without the extra fails the check.
        assertEquals(id, intent.getLongExtra("id", -1));
    }

    @Test
    public void theScreenFromTheDrawerShowsTheRecordsWithProgressFiltersAndSorts() throws Exception {
        openFromDrawer();
        // Default order is newest finished_at first (6000, 5000, 4500, 4000), followed by the
        // paused and running records, which have no finished_at.
        assertEquals(Arrays.asList("Nine 10", "Orbit S01E02", "Alpha", "Orbit S01E01", "Nine 1", "Nine 2"), titles());
        // Record 2000 has 50 of 100 bytes, hence 50%.
        assertNotNull(containing(card("Nine 2"), "50%"));
        assertNotNull(containing(card("Alpha"), "HTTP 500"));
        assertNotNull(findText(card("Nine 1"), "ادامه"));
        assertNotNull(findText(card("Alpha"), "تلاش دوباره"));
        assertNotNull(findText(card("Nine 10"), "پخش"));
        // Only record 2000 is RUNNING; the paused record is not counted, so the count is 1.
        assertTrue(screen.summary.getText().toString().startsWith("1 فعال"));

        // Live progress: the service's update shows up within a second.
        List<JSONObject> records = DownloadRecords.load(app);
        // Index 3 is record 2000, in the order setUp saved. This relies on load returning records
        // in that order.
        records.get(3).put("downloaded", 80);
        DownloadRecords.save(app, records);
        // 80 of 100 gives 80%. waitFor is needed because the screen picks up the saved change on
        // its own schedule.
        waitFor(() -> containing(screen.list, "80%") != null);

        findText(screen.chips, "کامل\u200cشده").performClick();
        // The completed chip keeps the three COMPLETED records in the default finished_at order.
        waitFor(() -> titles().equals(Arrays.asList("Nine 10", "Orbit S01E02", "Orbit S01E01")));
        findText(screen.chips, "در حال دانلود").performClick();
        waitFor(() -> titles().equals(Arrays.asList("Nine 2")));
        findByDescription(screen.getWindow().getDecorView(), "فیلتر").performClick();
        // Item 5 of the filter dialog selects failed records only, and the choice is persisted
        // under downloads_filter.
        shadowOf(dialog()).clickOnItem(5);
        waitFor(() -> titles().equals(Arrays.asList("Alpha")));
        assertEquals("failed", ThemeColors.prefs(app).getString("downloads_filter", ""));

        findText(screen.chips, "همه").performClick();
        findByDescription(screen.getWindow().getDecorView(), "مرتب\u200cسازی").performClick();
        // Sort item 2 orders by title with numbers compared by value: "Nine 2" comes before "Nine
        // 10", where plain string order would reverse them.
        shadowOf(dialog()).clickOnItem(2);
        waitFor(() -> titles().equals(Arrays.asList("Alpha", "Nine 1", "Nine 2", "Nine 10", "Orbit S01E01", "Orbit S01E02")));
    }

    @Test
    public void playDeleteRetryPauseAndClearFinished() throws Exception {
        openFromDrawer();
        ShadowActivity shadow = shadowOf(screen);

        // A completed record with no media gets a one-track playlist whose url equals video_url.
        tap("Nine 10", "پخش");
        Intent player = shadow.getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(new File(movies, "nine.mp4").getPath(), player.getStringExtra("video_url"));
        JSONArray tracks = new JSONObject(player.getStringExtra("playlist_json")).getJSONArray("tracks");
        assertEquals(1, tracks.length());
        assertEquals(player.getStringExtra("video_url"), tracks.getJSONObject(0).getString("url"));

        // Two finished episodes of one title: a picker in episode order, playing on from the pick.
        tap("Orbit S01E02", "پخش");
        // Item 0 is episode 1, so playback starts at orbit-1.mp4 and track 1 of the playlist is
        // orbit-2.mp4.
        shadowOf(dialog()).clickOnItem(0);
        player = shadow.getNextStartedActivity();
        assertEquals(new File(movies, "orbit-1.mp4").getPath(), player.getStringExtra("video_url"));
        tracks = new JSONObject(player.getStringExtra("playlist_json")).getJSONArray("tracks");
        assertEquals(new File(movies, "orbit-2.mp4").getPath(), tracks.getJSONObject(1).getString("url"));

        // Pause, resume and retry only send service intents carrying the record's id. Retrying a
        // failed record also uses ACTION_RESUME.
        tap("Nine 2", "توقف");
        nextService(InternalDownloadService.ACTION_PAUSE, 2000);
        tap("Nine 1", "ادامه");
        nextService(InternalDownloadService.ACTION_RESUME, 3000);
        tap("Alpha", "تلاش دوباره");
        nextService(InternalDownloadService.ACTION_RESUME, 4000);

        // Deleting a completed record removes its file and starts no service.
        tap("Nine 10", "حذف");
        confirm();
        waitFor(() -> !titles().contains("Nine 10"));
        assertFalse(new File(movies, "nine.mp4").exists());
        assertNull(shadowOf(app).getNextStartedService());

        // Deleting a running record sends ACTION_CANCEL to the service and removes its partial
        // file.
        tap("Nine 2", "حذف");
        confirm();
        nextService(InternalDownloadService.ACTION_CANCEL, 2000);
        waitFor(() -> !titles().contains("Nine 2"));
        assertFalse(new File(app.getExternalFilesDir(null), "partial/2000.part").exists());

        // Clearing finished removes the completed and failed records, which leaves only paused
        // "Nine 1", but the Orbit files stay on disk.
        findByDescription(screen.getWindow().getDecorView(), "پاک کردن تمام\u200cشده\u200cها").performClick();
        confirm();
        waitFor(() -> titles().equals(Arrays.asList("Nine 1")));
        assertEquals(1, DownloadRecords.load(app).size());
        assertTrue(new File(movies, "orbit-1.mp4").exists() && new File(movies, "orbit-2.mp4").exists());

        // The files stay on disk and show under "Files".
        findText(screen.chips, "فایل\u200cها").performClick();
        // Under the files chip the cards are titled by file name. nine.mp4 was deleted earlier, so
        // only the two Orbit files remain.
        waitFor(() -> titles().size() == 2 && titles().contains("orbit-1.mp4"));
    }

    @Test
    public void settingsChangeTheFolderAndTheDownloadMethod() throws Exception {
        openFromDrawer();
        View settings = findByDescription(screen.getWindow().getDecorView(), "تنظیمات دانلود");

        settings.performClick();
        findText(dialog().getWindow().getDecorView(), "انتخاب پوشه دانلود").performClick();
        // The folder option starts a document-tree picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // All bits of 67 must be set in the picker's flags.
        assertEquals(67, picker.intent.getFlags() & 67);
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMyMovies");
        // Simulates the picker returning a tree uri. The location stores the uri string, and the
        // summary ends with the folder's last path segment.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), DownloadLocation.get(app));
        assertTrue(screen.summary.getText().toString().endsWith("MyMovies"));

        settings.performClick();
        // Choosing the default folder clears the stored location.
        findText(dialog().getWindow().getDecorView(), "پوشه پیش\u200cفرض").performClick();
        assertEquals("", DownloadLocation.get(app));

        settings.performClick();
        findText(dialog().getWindow().getDecorView(), "روش پیش\u200cفرض دانلود").performClick();
        // Item 1 of the method dialog stores "internal" (the preference reads "ask" when unset)
        // and closes the dialog.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("internal", ThemeColors.prefs(app).getString("download_behavior", "ask"));
        assertFalse(dialog().isShowing());
    }
}
