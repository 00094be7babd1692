/*
 * Tests how MainActivity plays a title from its detail screen. setUp launches the app against a
 * ReplacementServer and derives the title's first media link from the server address. play() opens
 * the title, taps Play and returns the player chooser dialog. The tests then check the built-in
 * player's launch extras, the continue and history lists, the fallback to the system chooser when
 * VLC is absent, and the 95% cut-off for resuming.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private ReplacementServer server;
    private MainActivity activity;
    private JSONObject title;
    private String firstUrl;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        waitFor(() -> "home".equals(activity.currentScreen) && findText(activity.content, "مدار نه") != null);
        // Orbit Nine's first link, as the server's detail gives it.
        firstUrl = server.baseUrl().replace("/api", "/media/video/sample-hd.mp4?v=1080p-dub");
        // A minimal title, id 106 with that one link, is all getResumePosition needs in the last
        // test.
        title = new JSONObject().put("id", "106").put("downloads", new JSONArray().put(new JSONObject().put("url", firstUrl)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Opens Orbit Nine from its home card, taps Play and returns the chooser's root view.
    private View play() throws Exception {
        DetailScreenTest.clickableWith(activity.content, "مدار نه").performClick();
        waitFor(() -> findText(activity.content, "Orbit Nine") != null);
        clickRow(activity.content, "پخش");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Climbs from the label to the nearest ancestor with a click listener and clicks it. A label
     * that is not found fails with NullPointerException.
     */
    private static void clickRow(View box, String label) {
        View view = findText(box, label);
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        view.performClick();
    }

    @Test
    public void playOffersThePlayersAndStartsTheBuiltInOneAtTheSavedPosition() throws Exception {
        // Positions are stored in milliseconds under "progress_" plus the URL, and the length
        // under the same key plus "_duration". 600000 ms is 10:00, the time the resume option
        // shows; 5400000 ms is 90 minutes.
        activity.getPrefs().edit().putLong("progress_" + firstUrl, 600000L).putLong("progress_" + firstUrl + "_duration", 5400000L).commit();
        View chooser = play();
        for (String option : new String[]{"VLC", "MX Player", "سایر برنامه\u200cهای نصب\u200cشده", "ادامه از 10:00"}) {
            assertNotNull(option, findText(chooser, option));
        }
        // The built-in player row starts PlayerActivity, which the test only inspects and does not
        // create.
        clickRow(chooser, "پخش با بانک مووی");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(firstUrl, started.getStringExtra("video_url"));
        assertEquals("مدار نه", started.getStringExtra("title"));
        assertEquals("progress_" + firstUrl, started.getStringExtra("progress_key"));
        assertEquals(600000L, started.getLongExtra("resume_position", -1));
        // The playlist's first track takes its quality, 1080p, from the "?v=1080p-dub" part of the
        // link.
        JSONObject track = new JSONObject(started.getStringExtra("playlist_json")).getJSONArray("tracks").getJSONObject(0);
        assertEquals("1080p", track.getString("quality"));

        // The continue entry exists as soon as the player starts. History is written later, which
        // is why the test waits for it.
        JSONObject entry = activity.readJsonList("continue").get(0);
        assertEquals("106", entry.getString("_key"));
        assertEquals(firstUrl, entry.getString("url"));
        assertEquals("progress_" + firstUrl, entry.getString("progress_key"));
        waitFor(() -> !activity.readJsonList("history").isEmpty());
        assertEquals("106", activity.readJsonList("history").get(0).getString("_key"));
    }

    @Test
    public void withoutVlcItsRowOpensTheSystemChooser() throws Exception {
        // With checkActivities on, starting an intent that nothing resolves throws. Only the
        // system chooser is registered, so a direct VLC intent cannot resolve, but ACTION_CHOOSER
        // can.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooserActivity, filter);

        clickRow(play(), "VLC");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(firstUrl, view.getDataString());
        assertEquals("video/*", view.getType());
        // The continue entry is written even when an external app plays the video.
        assertEquals(firstUrl, activity.readJsonList("continue").get(0).getString("url"));
    }

    @Test
    public void noResumeOnceNinetyFivePercentIsWatched() throws Exception {
        JSONObject link = title.getJSONArray("downloads").getJSONObject(0);
        // 95000 of 100000 ms is 95%, so resume returns 0. At 94000 ms, or 94%, the stored position
        // is returned unchanged.
        activity.getPrefs().edit().putLong("progress_" + firstUrl + "_duration", 100000L).putLong("progress_" + firstUrl, 95000L).commit();
        assertEquals(0L, activity.getResumePosition(title, link));
        activity.getPrefs().edit().putLong("progress_" + firstUrl, 94000L).commit();
        assertEquals(94000L, activity.getResumePosition(title, link));
    }
}
