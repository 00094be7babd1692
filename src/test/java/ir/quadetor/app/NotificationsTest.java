/*
 * Tests the notifications screen and the background job that posts admin messages as system
 * notifications. setUp launches the app and waits for the home screen and a catalogue card. It
 * then creates a user on the server and saves that user's token with Session, so later requests
 * from the screen, from ApiClient and from the job run as that user. The first test merges server
 * and locally stored notifications, then hides, reads, opens and clears them. The second test runs
 * the scheduled JobService by hand and checks which notifications it posts and where a tap leads.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityShellTest.findByDescription;
import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

import app.ui.NotificationStore;
import app.ui.Session;
import ir.quadetor.stub.ReplacementServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        // Waiting for the loaded home screen before saving the session keeps the boot's own
        // requests from running while the user is being set up.
        waitFor(() -> "home".equals(activity.currentScreen) && findText(activity.content, "مدار نه") != null);
        String token = server.createUser("reader", "reader@example.com", "secret-pass");
        Session.saveSession(activity, token, new JSONObject().put("username", "reader"), null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Moves only the looper's clock forward 400 ms, with no real sleep, so drawer and screen
     * transitions finish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * The menu button is found by its content description, and the drawer by its view tag. The
     * click goes to the label's parent view, not to the label.
     */
    private void openFromDrawer() {
        findByDescription(activity.root, "منو").performClick();
        idle();
        View drawer = activity.getWindow().getDecorView().findViewWithTag("bm_fast_drawer");
        ((View) findText(drawer, "اعلان\u200cها").getParent()).performClick();
        idle();
    }

    /**
     * Climbs from the matching text to the nearest ancestor that has a click listener. If the text
     * is missing, findText returns null and the loop throws NullPointerException.
     */
    private View row(String title) {
        View view = findText(activity.content, title);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void notificationsScreenMergesOpensHidesReadsAndClears() throws Exception {
        // The sixth catalogue title is attached as the notification's item, so opening that
        // notification can lead to its detail screen.
        JSONObject orbit = server.catalogue().getJSONArray("titles").getJSONObject(5);
        server.addNotification("reader", new JSONObject().put("title", "مدار نه آمد").put("message", "نسخه 4K").put("item", orbit));
        server.addNotification("reader", new JSONObject().put("title", "خبر سایت").put("message", "سرور جدید"));
        // A local entry with id 7 is saved through NotificationStore before the screen opens, so
        // the screen must show it beside the two server entries.
        NotificationStore.saveAll(activity, List.of(new JSONObject().put("id", 7).put("title", "دانلود تمام شد").put("message", "مدار نه").put("created_at", "2020-01-01T00:00:00Z")));

        openFromDrawer();
        // Unread rows show their title after a "● " prefix. Because findText needs an exact match,
        // later lookups without the prefix only succeed once the rows are read.
        waitFor(() -> "notifications".equals(activity.currentScreen) && findText(activity.content, "● خبر سایت") != null);
        assertNotNull(findText(activity.content, "● مدار نه آمد"));
        assertNotNull(findText(activity.content, "● دانلود تمام شد"));

        // Hiding the local one.
        findText(row("● دانلود تمام شد"), "پنهان").performClick();
        // Requiring another row to remain shows the list was redrawn without the hidden entry, not
        // emptied.
        waitFor(() -> findText(activity.content, "● دانلود تمام شد") == null && findText(activity.content, "● خبر سایت") != null);

        // "Mark all read": the server's list comes back read.
        findText(activity.content, "خواندن همه").performClick();
        waitFor(() -> findText(activity.content, "خبر سایت") != null && findText(activity.content, "مدار نه آمد") != null);

        // Opening one opens its title.
        row("مدار نه آمد").performClick();
        waitFor(() -> "detail".equals(activity.currentScreen) && findText(activity.content, "Orbit Nine") != null);

        // "Clear all" after the confirmation empties the server's list.
        openFromDrawer();
        waitFor(() -> "notifications".equals(activity.currentScreen) && findText(activity.content, "خبر سایت") != null);
        findText(activity.content, "پاک\u200cکردن همه").performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> findText(activity.content, "اعلانی ندارید") != null);
        // The request runs on its own thread and is joined before the check. The one-element array
        // lets the lambda hand its result back to the test.
        ApiClient.ApiResult[] left = new ApiClient.ApiResult[1];
        Thread worker = new Thread(() -> left[0] = ApiClient.request(activity, "notifications_list", "POST", new JSONObject(), true));
        worker.start();
        worker.join();
        assertEquals(0, left[0].data.getJSONArray("items").length());

        // One sent after the clear has a new id, so it shows.
        server.addNotification("reader", new JSONObject().put("title", "پس از پاک\u200cکردن").put("message", "تازه"));
        openFromDrawer();
        waitFor(() -> findText(activity.content, "● پس از پاک\u200cکردن") != null);
    }

    // The one-shot job that the start scheduled, run as the system runs a JobService.
    private void runScheduledJob() throws Exception {
        // Besides checking that the pending job exists, this asserts the job targets
        // AdminPushJobService, which is then created and driven by hand.
        JobInfo job = activity.getSystemService(JobScheduler.class).getPendingJob(21422);
        assertEquals(AdminPushJobService.class.getName(), job.getService().getClassName());
        AdminPushJobService service = Robolectric.buildService(AdminPushJobService.class).create().get();
        // Only the job id and extras are real; the other constructor arguments are null or fixed
        // flags.
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, true, false, false, null, null, null);
        // A true return means the work continues asynchronously, so the helper waits until the
        // service reports the job finished.
        assertTrue(service.onStartJob(params));
        waitFor(() -> shadowOf(service).getIsJobFinished());
    }

    @Test
    public void adminMessagesArePostedOnceAndATapOpensTheNotifications() throws Exception {
        // The start also schedules this other job id, besides the one runScheduledJob runs.
        assertNotNull(activity.getSystemService(JobScheduler.class).getPendingJob(21421));
        long first = server.addNotification("reader", new JSONObject().put("title", "پیام مدیر").put("message", "قسمت تازه آمد"));
        runScheduledJob();
        NotificationManager system = activity.getSystemService(NotificationManager.class);
        ShadowNotificationManager manager = shadowOf(system);
        // Each posted notification is tagged "admin-push:" plus the server's notification id, with
        // id 0.
        Notification posted = manager.getNotification("admin-push:" + first, 0);
        assertNotNull(posted);

        // The user swipes it away; the next run posts only the new item.
        system.cancelAll();
        long second = server.addNotification("reader", new JSONObject().put("title", "پیام دوم").put("message", "سلام"));
        runScheduledJob();
        // After the user cancels them, the first message is not posted again and only the second
        // is, so the job remembers what it has already posted.
        assertNull(manager.getNotification("admin-push:" + first, 0));
        assertNotNull(manager.getNotification("admin-push:" + second, 0));
        assertEquals(1, manager.size());

        // Launching MainActivity with the intent saved in the notification's PendingIntent must
        // land on the notifications screen, with the message still unread.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(() -> "notifications".equals(opened.currentScreen) && findText(opened.content, "● پیام مدیر") != null);
    }
}
