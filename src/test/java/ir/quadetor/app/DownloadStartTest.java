/*
 * Robolectric tests for what the detail page's Download button does, each starting from a loaded
 * home page against a fresh stub server. They cover the VIP gate that refuses guests and non-VIP
 * users, how a chosen link becomes a QUEUED DownloadRecords entry, and how a folder picked through
 * the document-tree picker is stored and reused. They also cover how a series' episode selection
 * is queued in order. signIn builds the signed-in state directly: a server account, a saved
 * session, and a preload run. assertStartSent checks that each queuing step sent exactly one
 * ACTION_START to InternalDownloadService.
 */
package ir.quadetor.app;

import static ir.quadetor.app.DetailScreenTest.clickableWith;
import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.ui.DownloadLocation;
import app.ui.DownloadRecords;
import app.ui.PreloadTask;
import app.ui.Session;
import ir.quadetor.stub.ReplacementServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadStartTest {
    /**
     * A document-tree URI returned as the picker's result and expected back in records and in
     * DownloadLocation.
     */
    private static final Uri TREE = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
    private ReplacementServer server;
    private MainActivity activity;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        app = RuntimeEnvironment.getApplication();
        waitFor(() -> "home".equals(activity.currentScreen) && clickableWith(activity.content, "مدار نه") != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // As sign-in leaves it: the token, then the account as the server's "me" gives it.
    private void signIn(String name, boolean vip) throws Exception {
        // createUser returns the token, and grantVip sets or clears the account's VIP flag on the
        // server.
        String token = server.createUser(name, name + "@example.com", "secret-pass");
        server.grantVip(name, vip);
        Session.saveSession(activity, token, new JSONObject().put("username", name), null);
        // compute is called directly here rather than waiting for the app to schedule the preload.
        new PreloadTask(activity, 0).compute();
    }

    private static void idle() {
        // Advances the main looper 400 ms so posted dialog and screen work completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static View latestDialog() {
        // The newest dialog's decor view, searched for labels and clickable rows.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    // A title from its home card, then the page's Download button.
    private void openAndPressDownload(String card, String title) throws Exception {
        clickableWith(activity.content, card).performClick();
        waitFor(() -> findText(activity.content, title) != null);
        pressDownload();
    }

    private void pressDownload() {
        clickableWith(activity.content, "دانلود").performClick();
        idle();
    }

    private String media(String query) {
        // Builds the expected link, so media("1080p-dub") becomes
        // .../media/video/sample-hd.mp4?v=1080p-dub.
        return server.baseUrl().replace("/api", "/media/video/sample-hd.mp4?v=") + query;
    }

    private void assertStartSent() {
        // getNextStartedService removes the intent it returns, so the final null check proves this
        // step sent only one start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InternalDownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(InternalDownloadService.ACTION_START, started.getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    // Orbit Nine's downloads are locked: neither a guest nor a signed-in user without VIP gets them.
    @Test
    public void theGateRefusesAGuestAndAUserWithoutVip() throws Exception {
        String refusal = "دانلود این فیلم فقط برای کاربران VIP است.";
        openAndPressDownload("مدار نه", "Orbit Nine");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        signIn("reza", false);
        // Clearing toasts makes sure the next assert sees a new refusal, not the guest's.
        ShadowToast.reset();
        pressDownload();
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // For a non-VIP user, neither the download block nor its tab is shown.
        assertEquals(View.GONE, activity.content.findViewWithTag("bm_detail_download").getVisibility());
        assertEquals(View.GONE, activity.content.findViewWithTag("bm_detail_tab_download").getVisibility());
        assertTrue(DownloadRecords.load(activity).isEmpty());
        // Nothing is queued and no service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // A VIP user gets the links, picks one and the internal downloader, and it is queued.
    @Test
    public void aVipUserQueuesALinkForTheInternalDownloader() throws Exception {
        signIn("sara", true);
        openAndPressDownload("مدار نه", "Orbit Nine");
        View links = activity.content.findViewWithTag("bm_detail_download");
        assertEquals(View.VISIBLE, links.getVisibility());
        // The first Download opens the page's link block; this one picks a link, then the dialog
        // offers the downloader choice.
        clickableWith(links, "دانلود").performClick();
        clickableWith(latestDialog(), "دانلودر داخلی").performClick();

        ArrayList<JSONObject> records = DownloadRecords.load(activity);
        assertEquals(1, records.size());
        JSONObject record = records.get(0);
        assertEquals(media("1080p-dub"), record.getString("url"));
        // The title is the Persian title plus quality, and the name adds ".mp4".
        assertEquals("مدار نه 1080p", record.getString("title"));
        assertEquals("مدار نه 1080p.mp4", record.getString("name"));
        assertEquals(DownloadRecords.QUEUED, record.getInt("state"));
        assertEquals(0, record.getInt("order"));
        assertEquals("", record.getString("file"));
        assertEquals("", record.getString("tree_uri"));
        // As with a fresh queued record, total is -1 and the part list is empty until the service
        // probes the file.
        assertEquals(-1L, record.getLong("total"));
        assertEquals(0, record.getJSONArray("parts").length());
        assertEquals("106", record.getJSONObject("media").getString("id"));
        assertEquals("1080p", record.getString("quality"));
        // created_at is the same value as the id.
        assertEquals(record.getLong("id"), record.getLong("created_at"));
        assertStartSent();
        assertEquals("دانلود شروع شد", ShadowToast.getTextOfLatestToast());

        // The same link again is not a second record.
        clickableWith(links, "دانلود").performClick();
        // Picking the same link again leaves a single record but still sends a start.
        clickableWith(latestDialog(), "دانلودر داخلی").performClick();
        assertEquals(1, DownloadRecords.load(activity).size());
        assertStartSent();
    }

    // The picked folder is kept and used; "Internal downloader" of the ask sheet goes back to the default folder.
    @Test
    public void aChosenFolderIsKeptAndTheDefaultFolderClearsIt() throws Exception {
        // With the stored behaviour set to "internal", the links come up in the latest dialog
        // rather than on the page.
        activity.getPrefs().edit().putString("download_behavior", "internal").commit();
        openAndPressDownload("نمک و سنگ", "Salt and Stone");
        View links = latestDialog();
        clickableWith(links, "دانلود").performClick();
        // Choosing the folder option starts the picker for a result, and no record exists until
        // the result comes back.
        clickableWith(latestDialog(), "انتخاب پوشه").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        assertEquals(67, picker.getFlags());
        assertTrue(DownloadRecords.load(activity).isEmpty());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TREE)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(TREE.toString(), DownloadLocation.get(activity));
        // The grant flags in the result are persisted, so the tree stays usable later.
        assertEquals(TREE, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        JSONObject first = DownloadRecords.load(activity).get(0);
        assertEquals(TREE.toString(), first.getString("tree_uri"));
        assertStartSent();

        // The first record is saved as COMPLETED before the same link is picked again.
        first.put("state", DownloadRecords.COMPLETED);
        DownloadRecords.save(activity, Collections.singletonList(first));
        // With "ask", the sheet's internal downloader option uses the default folder and clears
        // the stored one.
        activity.getPrefs().edit().putString("download_behavior", "ask").commit();
        clickableWith(links, "دانلود").performClick();
        clickableWith(latestDialog(), "دانلودر داخلی").performClick();
        assertEquals("", DownloadLocation.get(activity));
        JSONObject second = DownloadRecords.load(activity).get(1);
        assertEquals("", second.getString("tree_uri"));
        // The new record follows the first, so its order is 1.
        assertEquals(1, second.getInt("order"));
        assertStartSent();
    }

    // The episode selection of a series goes to the internal downloader in episode order, after the folder question.
    @Test
    public void anEpisodeSelectionIsQueuedInOrderIntoThePickedFolder() throws Exception {
        openAndPressDownload("نمک و سنگ", "Salt and Stone");
        // The series page offers the all-episodes sheet; the quality and dub filters choose one
        // link per episode.
        clickableWith(latestDialog(), "کپی لینک همه قسمت\u200cها").performClick();
        View sheet = latestDialog();
        findText(sheet, "1080p").performClick();
        findText(sheet, "دوبله").performClick();
        findText(sheet, "افزودن همین انتخاب به دانلودر داخلی").performClick();
        clickableWith(latestDialog(), "انتخاب پوشه").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // This result carries no grant flags, but the tree is still written into every record.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TREE));

        ArrayList<JSONObject> records = DownloadRecords.load(activity);
        String[] episodes = {"S01E01", "S01E02", "S02E01", "S02E02"};
        assertEquals(4, records.size());
        for (int i = 0; i < 4; i++) {
            JSONObject record = records.get(i);
            assertEquals("نمک و سنگ " + episodes[i] + " 1080p", record.getString("title"));
            // Each episode's link query is its lowercased code plus the filters, for example
            // "s01e01-1080p-dub".
            assertEquals(media(episodes[i].toLowerCase() + "-1080p-dub"), record.getString("url"));
            // Records keep episode order, S01E01 through S02E02, in positions 0 to 3.
            assertEquals(i, record.getInt("order"));
            assertEquals(TREE.toString(), record.getString("tree_uri"));
        }
        // The whole batch sends a single start.
        assertStartSent();
        // The toast reports the count of four in Persian digits.
        assertEquals("۴ دانلود شروع شد", ShadowToast.getTextOfLatestToast());
    }
}
