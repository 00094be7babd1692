/*
 * Tests the panels and dialogs of PlayerActivity. startPlayer opens a title, taps Play, picks the
 * built-in player row, keeps the launch intent, and builds the player from it. The tests reach the
 * settings panel through the top bar. They cover audio and subtitle tracks, the subtitle look
 * saved in preferences, speed, the sleep timer, episode switching, the next-episode prompt, and
 * the end and start dialogs. url() reduces the current source to its "?v=" part, so a test can
 * tell which playlist entry is playing.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static ir.quadetor.app.PlayerScreenTest.clickRow;
import static ir.quadetor.app.PlayerScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ir.quadetor.stub.ReplacementServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerPanelsTest {
    private ReplacementServer server;
    private MainActivity activity;
    /**
     * Kept so a second PlayerActivity can be built from the same launch intent.
     */
    private Intent started;
    private PlayerActivity player;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        waitFor(() -> "home".equals(activity.currentScreen) && findText(activity.content, "مدار نه") != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // As PlayerScreenTest does it: the title's page, Play, the built-in player row.
    private void startPlayer(String title, String latinTitle) throws Exception {
        DetailScreenTest.clickableWith(activity.content, title).performClick();
        waitFor(() -> findText(activity.content, latinTitle) != null);
        clickRow(activity.content, "پخش");
        idle(400);
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "پخش با بانک مووی");
        started = shadowOf(activity).getNextStartedActivity();
        player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
    }

    private void startPlaying(String title, String latinTitle) throws Exception {
        startPlayer(title, latinTitle);
        waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
    }

    // The settings button of the top bar, then one of its rows.
    private void openPanelRow(String label) {
        ((ViewGroup) player.topBar).getChildAt(2).performClick();
        clickRow(player.panelView, label);
    }

    /**
     * Fails with NullPointerException if the player has no current dialog.
     */
    private View dialogView() {
        return player.currentDialog.getWindow().getDecorView();
    }

    /**
     * Unlike findText, collects every exact match in depth-first order, so same-named rows in
     * different groups can be told apart by index.
     */
    private static List<TextView> allWithText(View view, String text, List<TextView> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                allWithText(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /**
     * For a source ending "?v=s01e02-1080p-dub" this returns "s01e02-1080p-dub".
     */
    private String url() {
        return player.currentSourceUrl.substring(player.currentSourceUrl.indexOf("?v=") + 3);
    }

    @Test
    public void theAudioAndSubtitlesDialogListsTheEngineTracksAndApplySwitchesThemOrReloads() throws Exception {
        startPlaying("مدار نه", "Orbit Nine");
        MediaPlayer engine = player.mediaPlayer;
        // Subtitles are on by default: the engine's first subtitle track is chosen.
        waitFor(() -> engine.getSpuTrack() == 0);

        openPanelRow("صدا و زیرنویس");
        // The dialog lists "Track 1" twice, both selected. The off row deselects only the second
        // entry, so that entry is the subtitle track.
        List<TextView> tracks = allWithText(dialogView(), "Track 1", new ArrayList<>());
        assertEquals(2, tracks.size());
        assertTrue(tracks.get(0).isSelected() && tracks.get(1).isSelected());
        clickRow(dialogView(), "خاموش");
        assertFalse(tracks.get(1).isSelected());
        tracks.get(1).performClick();
        assertTrue(tracks.get(1).isSelected());
        clickRow(dialogView(), "خاموش");
        clickRow(dialogView(), "اعمال");
        // A track change alone is applied to the running engine: the same instance stays, its
        // subtitle track becomes -1, and subtitles are saved as off.
        assertSame(engine, player.mediaPlayer);
        assertEquals(-1, engine.getSpuTrack());
        assertEquals("صدا و زیرنویس اعمال شد", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getPrefs().getBoolean("subtitle_enabled", true));

        // The CC button turns subtitles back on, with track 0.
        findText(player.bottomBar, "CC").performClick();
        idle(50);
        assertEquals(0, engine.getSpuTrack());

        // A new look needs a new engine, which gets the chosen track again.
        openPanelRow("صدا و زیرنویس");
        // After "Aa" and one "+", the saved color is -1, which as an int is opaque white, and the
        // scale goes from 100 to 110. A change of look replaces the engine.
        allWithText(dialogView(), "Aa", new ArrayList<>()).get(0).performClick();
        allWithText(dialogView(), "+", new ArrayList<>()).get(0).performClick();
        clickRow(dialogView(), "اعمال");
        assertNotSame(engine, player.mediaPlayer);
        assertEquals(-1, activity.getPrefs().getInt("subtitle_text_color", 0));
        assertEquals(110, activity.getPrefs().getInt("subtitle_scale", 0));
        waitFor(() -> player.mediaPlayer.isPlaying() && player.mediaPlayer.getSpuTrack() == 0);
    }

    @Test
    public void theSubtitleLookThatApplyWritesIsReadBackByANewPlayer() throws Exception {
        startPlaying("مدار نه", "Orbit Nine");
        openPanelRow("صدا و زیرنویس");
        View dialog = dialogView();
        allWithText(dialog, "Aa", new ArrayList<>()).get(0).performClick();
        clickRow(dialog, "مشکی");
        clickRow(dialog, "سیستم");
        // Every "+" in the dialog is pressed once. This gives scale 110, subtitle position 10 and
        // a subtitle delay of 250 ms, which the next player reads back.
        for (TextView more : allWithText(dialog, "+", new ArrayList<>())) {
            more.performClick();
        }
        clickRow(dialog, "خاموش");
        clickRow(dialog, "اعمال");
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // A new player built from the same intent must read the values that apply saved in
        // preferences.
        PlayerActivity next = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        assertEquals(-1, next.subtitleTextColor);
        assertEquals("black", next.subtitleBackgroundMode);
        assertEquals("system", next.subtitleFontMode);
        assertEquals(110, next.subtitleScale);
        assertEquals(10, next.subtitlePosition);
        assertEquals(250, next.subtitleDelayMs);
        assertFalse(next.subtitleEnabled);
    }

    @Test
    public void theSleepTimerClosesThePlayerOffCancelsItAndAChosenSpeedIsApplied() throws Exception {
        startPlaying("مدار نه", "Orbit Nine");
        openPanelRow("سرعت پخش");
        clickRow(player.panelView, "1.5×");
        // Picking a speed changes the running engine's rate immediately; cancel then closes the
        // panel.
        assertEquals(1.5f, player.mediaPlayer.getRate(), 0f);
        player.panelDialog.cancel();

        openPanelRow("تایمر خواب");
        clickRow(dialogView(), "۱۵ دقیقه");
        openPanelRow("تایمر خواب");
        clickRow(dialogView(), "خاموش");
        // After the timer was set and then turned off, 16 minutes pass without the player closing.
        idle(16 * 60000L);
        assertFalse(player.isFinishing());

        openPanelRow("تایمر خواب");
        clickRow(dialogView(), "۱۵ دقیقه");
        idle(14 * 60000L);
        assertFalse(player.isFinishing());
        // 14 minutes plus 61 s is 15:01, just past the 15-minute timer, so the player closes and
        // shows its toast.
        idle(61000L);
        assertTrue(player.isFinishing());
        assertEquals("زمان خواب رسید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theEpisodePanelSwitchesEntriesAndThePromptPlaysTheNextOne() throws Exception {
        startPlaying("نمک و سنگ", "Salt and Stone");
        // This series gives a playlist of 16 entries, starting with season 1, episode 1 in 1080p
        // dub.
        assertEquals(16, player.playlist.size());
        assertEquals("s01e01-1080p-dub", url());
        openPanelRow("سرعت پخش");
        clickRow(player.panelView, "1.5×");
        player.panelDialog.cancel();

        openPanelRow("قسمت‌ها و کیفیت‌ها");
        clickRow(player.panelView, "فصل ۱ • قسمت ۲ • 1080p • دوبله • 780 MB");
        // Choosing an entry closes the panel and loads that entry's source.
        assertFalse(player.panelDialog != null && player.panelDialog.isShowing());
        assertEquals("s01e02-1080p-dub", url());
        waitFor(() -> player.mediaPlayer.isPlaying());
        // The new engine keeps the chosen speed.
        assertEquals(1.5f, player.mediaPlayer.getRate(), 0f);

        // At the end (the file is 90 s long, 60 s at 1.5×) the prompt offers the next episode in the same version.
        idle(76000L);
        // The prompt offers season 2, episode 1 in the same 1080p dub version; its positive button
        // plays it.
        AlertDialog prompt = (AlertDialog) player.currentDialog;
        assertNotNull(findText(prompt.getWindow().getDecorView(), "فصل ۲ • قسمت ۱ • 1080p • دوبله • 780 MB"));
        assertNotNull(findText(prompt.getWindow().getDecorView(), "همین قسمت"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("s02e01-1080p-dub", url());
        waitFor(() -> player.mediaPlayer.isPlaying());
    }

    @Test
    public void afterStayTheNextEntryIsNotOfferedAgainAndTheEndDialogPlaysAgain() throws Exception {
        startPlaying("نمک و سنگ", "Salt and Stone");
        idle(76000L);
        AlertDialog prompt = (AlertDialog) player.currentDialog;
        // A dialog button's listener runs from the looper.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals("در همین قسمت می‌مانیم", ShadowToast.getTextOfLatestToast());

        // Seeking back 30 s and then letting 50 s pass runs the file to its end again. This time
        // no next-episode prompt appears, only the end dialog without a next row.
        player.seekBy(-30000L);
        idle(50000L);
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals("s01e01-1080p-dub", url());
        View end = dialogView();
        assertNull(findText(end, "پخش قسمت بعد"));
        clickRow(end, "دوباره تماشا");
        waitFor(() -> player.mediaPlayer.isPlaying());
        // Watching again restarts the same entry, so the time is below 5 s.
        assertTrue(player.mediaPlayer.getTime() < 5000L);
    }

    @Test
    public void withoutANextEntryTheEndDialogOffersWatchAgainAndExit() throws Exception {
        startPlaying("نمک و سنگ", "Salt and Stone");
        openPanelRow("قسمت‌ها و کیفیت‌ها");
        // The last entry has no next one, so the end dialog only offers watching again and exit.
        clickRow(player.panelView, "فصل ۲ • قسمت ۲ • 720p • زیرنویس • 410 MB");
        waitFor(() -> player.mediaPlayer.isPlaying());
        // The 720p file is 60 s long.
        idle(61000L);
        assertNotNull(findText(dialogView(), "دوباره تماشا"));
        clickRow(dialogView(), "خروج");
        assertTrue(player.isFinishing());
    }

    @Test
    public void theStartDialogStartsOverOrExits() throws Exception {
        String key = "progress_" + server.baseUrl().replace("/api", "/media/video/sample-hd.mp4?v=1080p-dub");
        SharedPreferences prefs = activity.getPrefs();
        // Uses the same link and key as PlaybackTest. 30000 of 90000 ms is a third of the file, so
        // the player shows its start dialog instead of creating an engine.
        prefs.edit().putLong(key, 30000L).putLong(key + "_duration", 90000L).commit();
        startPlayer("مدار نه", "Orbit Nine");
        assertNull(player.mediaPlayer);
        clickRow(dialogView(), "از اول");
        waitFor(() -> player.mediaPlayer.isPlaying());
        idle(1000);
        assertTrue(player.mediaPlayer.getTime() < 5000L);
        player.finish();

        // The position is written again so the second player shows the start dialog whatever the
        // first playback saved.
        prefs.edit().putLong(key, 30000L).commit();
        player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        clickRow(dialogView(), "خروج");
        assertTrue(player.isFinishing());
        assertNull(player.mediaPlayer);
    }
}
