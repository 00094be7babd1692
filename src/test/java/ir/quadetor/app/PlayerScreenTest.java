/*
 * Drives the built-in video player end to end under Robolectric. Each test starts a local
 * catalogue server, waits for the home screen, and goes from a title's page through the play
 * dialog to the Intent that MainActivity starts. It then builds PlayerActivity from that Intent
 * and keeps its controller for lifecycle calls. Media time moves with the main looper's clock, so
 * idle() stands in for playback time. The tests cover saved positions in the app preferences,
 * touch gestures on the player root, the lock, TV keys, error retries and picture-in-picture.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.time.Duration;

import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    private ReplacementServer server;
    private MainActivity activity;
    /**
     * Media URL of the title's first link, built from the server's base URL by swapping its "/api"
     * part for the media path.
     */
    private String firstUrl;
    /**
     * Preference key of the saved position; the duration is stored beside it under the same key
     * plus "_duration".
     */
    private String key;
    /**
     * Kept so tests can drive the player's lifecycle (pause, userLeaving) as Android would.
     */
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        waitFor(() -> "home".equals(activity.currentScreen) && findText(activity.content, "مدار نه") != null);
        // Orbit Nine's first link; its file is 90 s long.
        firstUrl = server.baseUrl().replace("/api", "/media/video/sample-hd.mp4?v=1080p-dub");
        key = "progress_" + firstUrl;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Title page → Play → the built-in player row; the started Intent starts the player as Android would.
    private void startPlayer() throws Exception {
        DetailScreenTest.clickableWith(activity.content, "مدار نه").performClick();
        waitFor(() -> findText(activity.content, "Orbit Nine") != null);
        clickRow(activity.content, "پخش");
        idle(400);
        // The 400 ms idle above lets the play dialog open, so the latest dialog is the one holding
        // the built-in player row.
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "پخش با بانک مووی");
        // getNextStartedActivity also takes the Intent off the shadow's queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        controller = Robolectric.buildActivity(PlayerActivity.class, started).setup();
        player = controller.get();
    }

    /**
     * For runs with no saved position: no start dialog appears, so playback begins by itself.
     */
    private void startPlaying() throws Exception {
        startPlayer();
        waitFor(() -> player.mediaPlayer.isPlaying());
    }

    // With a saved position the start dialog asks first; "continue" plays from it.
    private void startPlayingFromSaved() throws Exception {
        startPlayer();
        clickRow(player.currentDialog.getWindow().getDecorView(), "ادامه");
        waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
    }

    /**
     * Labels are often plain TextViews inside a clickable row, so this climbs parents until one
     * has a click listener. If no ancestor has one, the climb reaches a parent that is not a View
     * and the cast fails.
     */
    static void clickRow(View box, String label) {
        View view = findText(box, label);
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        view.performClick();
    }

    /**
     * Advances only the main looper's clock; background threads are not waited for.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends the event straight to the player root, with down time and event time both set to now,
     * so the gesture code sees it as the user's touch.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        player.root.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * One move covers 30% of the height (from 80% to 50%), upward. The x position picks the side:
     * the tests use the right quarter for volume and the left quarter for brightness.
     */
    private void swipeUp(float x) {
        int h = player.root.getHeight();
        touch(MotionEvent.ACTION_DOWN, x, h * 0.8f);
        touch(MotionEvent.ACTION_MOVE, x, h * 0.5f);
        touch(MotionEvent.ACTION_UP, x, h * 0.5f);
    }

    @Test
    public void builtInPlayerPlaysTheChosenLinkFromTheSavedPositionAndSavesItAsItGoes() throws Exception {
        // Starts at 30 s of 90 s (33%), well under the finished threshold, so the start dialog
        // offers to continue.
        activity.getPrefs().edit().putLong(key, 30000L).putLong(key + "_duration", 90000L).commit();
        startPlayingFromSaved();
        assertEquals(firstUrl, player.currentSourceUrl);
        assertEquals(90000L, player.mediaPlayer.getLength());
        waitFor(() -> player.mediaPlayer.getTime() >= 30000L);
        // The toast shows the resume point as minutes:seconds, so 30000 ms reads 0:30.
        assertEquals("ادامه از 0:30", ShadowToast.getTextOfLatestToast());

        // The time runs by the main looper's clock and the saver writes about every 5 s.
        idle(6000);
        long saved = activity.getPrefs().getLong(key, 0L);
        // Starting at 30000 ms, 6000 ms of looper time puts playback near 36000 ms. A save about
        // every 5 s lands between 33000 and 37000.
        assertTrue(saved > 33000L && saved < 37000L);
        assertEquals(90000L, activity.getPrefs().getLong(key + "_duration", 0L));
        assertTrue(player.mediaPlayer.getTime() > 36000L);

        controller.pause();
        assertFalse(player.mediaPlayer.isPlaying());
        // Pausing writes the exact current time, not the last periodic save.
        assertEquals(player.mediaPlayer.getTime(), activity.getPrefs().getLong(key, 0L));

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aVideoLeftAtNinetyFivePercentOrMoreIsSavedAsFinished() throws Exception {
        // 84000 of 90000 ms is about 93%, still below the finished threshold, so the start dialog
        // still asks.
        activity.getPrefs().edit().putLong(key, 84000L).putLong(key + "_duration", 90000L).commit();
        startPlayingFromSaved();
        waitFor(() -> player.mediaPlayer.getTime() >= 84000L);
        idle(2000);
        // 95% of 90000 ms is 85500 ms; two more seconds past 84000 reach at least that.
        assertTrue(player.mediaPlayer.getTime() >= 85500L);

        player.onBackPressed();
        assertTrue(player.isFinishing());
        // At or past 95% the saved position is reset to 0 rather than removed; the -1 default
        // would show a removal.
        assertEquals(0L, activity.getPrefs().getLong(key, -1L));
        JSONObject link = new JSONObject().put("url", firstUrl);
        // Title id 106 is the one whose first file the error test below changes, so this is the
        // same link.
        assertEquals(0L, activity.getResumePosition(new JSONObject().put("id", "106"), link));
    }

    @Test
    public void tapsShowTheControlsWhichHideByThemselvesAndDoubleTapSeeks() throws Exception {
        startPlaying();
        assertTrue(player.controlsVisible);
        // With no touch, the controls hide themselves within 4000 ms.
        idle(4000);
        assertFalse(player.controlsVisible);

        float w = player.root.getWidth();
        float h = player.root.getHeight();
        tap(w / 2, h / 2);
        waitFor(() -> player.controlsVisible);
        idle(4000);
        assertFalse(player.controlsVisible);

        long before = player.mediaPlayer.getTime();
        tap(w * 0.75f, h / 2);
        tap(w * 0.75f, h / 2);
        // Two quick taps on the right half seek forward 10 s; the 100 ms tolerance allows for
        // clock drift between the calls.
        assertEquals(before + 10000L, player.mediaPlayer.getTime(), 100L);
        assertEquals("+10 ثانیه", player.hudBox.getText().toString());
        tap(w * 0.25f, h / 2);
        tap(w * 0.25f, h / 2);
        // The same double tap on the left half seeks back 10 s, returning to the earlier time.
        assertEquals(before, player.mediaPlayer.getTime(), 100L);
    }

    @Test
    public void longPressPlaysAtDoubleSpeedAndSwipesChangeVolumeAndBrightness() throws Exception {
        startPlaying();
        float w = player.root.getWidth();
        float h = player.root.getHeight();
        touch(MotionEvent.ACTION_DOWN, w / 2, h / 2);
        // Holding the touch for 500 ms counts as a long press, and playback switches to double
        // speed.
        idle(500);
        assertEquals(2f, player.mediaPlayer.getRate(), 0f);
        long before = player.mediaPlayer.getTime();
        idle(1000);
        // At rate 2, 1000 ms of looper time advances the media by about 2000 ms (±300).
        assertEquals(before + 2000L, player.mediaPlayer.getTime(), 300L);
        touch(MotionEvent.ACTION_UP, w / 2, h / 2);
        assertEquals(1f, player.mediaPlayer.getRate(), 0f);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 0 so any rise proves the right-side swipe changed it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        swipeUp(w * 0.75f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertTrue(player.hudBox.getText().toString().startsWith("صدا"));

        swipeUp(w * 0.25f);
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);
        assertTrue(player.hudBox.getText().toString().startsWith("روشنایی"));
    }

    @Test
    public void lockBlocksTheGesturesUntilUnlockedAndTvKeysSeekAndPause() throws Exception {
        startPlaying();
        ((ViewGroup) player.topBar).getChildAt(2).performClick();
        assertTrue(player.panelDialog.isShowing());
        clickRow(player.panelView, "قفل صفحه");
        idle(100);
        assertTrue(player.locked);
        // Locking also hides the controls and closes the panel.
        assertFalse(player.controlsVisible);
        assertFalse(player.panelDialog != null && player.panelDialog.isShowing());

        float w = player.root.getWidth();
        float h = player.root.getHeight();
        long before = player.mediaPlayer.getTime();
        tap(w * 0.75f, h / 2);
        tap(w * 0.75f, h / 2);
        // While locked, the double tap that seeked before does nothing and brings up the unlock
        // overlay instead.
        assertEquals(before, player.mediaPlayer.getTime(), 100L);
        assertEquals(View.VISIBLE, player.unlockOverlay.getVisibility());
        player.unlockOverlay.performClick();
        assertFalse(player.locked);
        assertEquals(View.GONE, player.unlockOverlay.getVisibility());

        idle(4000);
        assertFalse(player.controlsVisible);
        before = player.mediaPlayer.getTime();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The right D-pad key seeks like the double tap, +10 s.
        assertEquals(before + 10000L, player.mediaPlayer.getTime(), 100L);
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // The play/pause key toggles; a second toggle is not tried, since the dedicated keys below
        // are checked for not toggling.
        assertFalse(player.mediaPlayer.isPlaying());
        // Pause only pauses and Play only resumes.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        assertFalse(player.mediaPlayer.isPlaying());
        for (int i = 0; i < 2; i++) {
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
            assertTrue(player.mediaPlayer.isPlaying());
        }
        // The center key brings the controls back after they hid themselves above.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(player.controlsVisible);
    }

    @Test
    public void aMissingFileIsRetriedOnceThenTheErrorDialogOffersRetryAndExit() throws Exception {
        JSONArray titles = server.catalogue().getJSONArray("titles");
        for (int i = 0; i < titles.length(); i++) {
            if ("106".equals(titles.getJSONObject(i).getString("id"))) {
                // Points the first file of title 106 at a file the server does not have, so every
                // load of the first link fails.
                titles.getJSONObject(i).getJSONArray("files").getJSONObject(0).put("file", "missing");
            }
        }
        startPlayer();
        MediaPlayer first = player.mediaPlayer;
        waitFor(() -> player.currentDialog != null);
        assertTrue(player.retryRequested);
        // The first failure is retried once by itself with a new engine; only the second failure
        // shows the error dialog.
        assertNotSame(first, player.mediaPlayer);
        assertNotNull(findText(player.currentDialog.getWindow().getDecorView(), "خطا در پخش"));

        MediaPlayer second = player.mediaPlayer;
        clickRow(player.currentDialog.getWindow().getDecorView(), "تلاش دوباره");
        // The retry button also builds a new engine. Since the file is still missing, the dialog
        // comes back.
        assertNotSame(second, player.mediaPlayer);
        idle(100);
        waitFor(() -> player.currentDialog != null && player.currentDialog.isShowing());

        clickRow(player.currentDialog.getWindow().getDecorView(), "خروج");
        assertTrue(player.isFinishing());
    }

    @Test
    public void anErrorAfterPlaybackWentOnAgainGetsItsOwnAutomaticRetry() throws Exception {
        startPlaying();
        // Two rounds show that a new error after playback has resumed earns a fresh automatic
        // retry. Each retry replaces the engine within 1600 ms.
        for (int i = 0; i < 2; i++) {
            MediaPlayer engine = player.mediaPlayer;
            player.onPlayerEvent(new MediaPlayer.Event(MediaPlayer.Event.EncounteredError));
            idle(1600);
            assertNotSame(engine, player.mediaPlayer);
            waitFor(() -> player.mediaPlayer.isPlaying());
        }
    }

    @Test
    public void leavingTheAppWhilePlayingEntersPictureInPictureWithTheControlsHidden() throws Exception {
        // The feature must be set before the player starts, or leaving the app would not enter
        // picture-in-picture.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        startPlaying();
        assertTrue(player.controlsVisible);
        controller.userLeaving();
        assertTrue(player.isInPictureInPictureMode());
        assertFalse(player.controlsVisible);
        controller.pause();
        // Unlike the plain pause in the first test, pausing in picture-in-picture keeps the video
        // playing.
        assertTrue(player.mediaPlayer.isPlaying());
    }
}
