/*
 * Tests the settings and about screens through the real UI. Each test first marks the quick setup
 * as done in the app's preference file. start() then launches MainActivity, so a test can change
 * the server's boot settings beforehand. Rows are tapped by label, and list dialogs are answered
 * by index. Each test then checks the stored preference, the rebuilt texts or colors, or the
 * Intent the activity started.
 */
package ir.quadetor.app;

import static ir.quadetor.app.DetailScreenTest.clickableWith;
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

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import ir.quadetor.stub.ReplacementServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        // Written before launch so the activity reads this quick setup version at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("bm_smart_cinema", 0).edit().putInt("quick_setup_version", 4).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * 400 ms of looper time is enough for the screen changes and dialogs used here.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private SharedPreferences prefs() {
        return activity.getPrefs();
    }

    private void start() throws Exception {
        activity = launch();
        waitFor(() -> activity.bootFinished);
        settle();
    }

    // Through the side drawer, as a user opens it.
    private void openSettingsFromTheDrawer() {
        findByDescription(activity.root, "منو").performClick();
        settle();
        // The drawer is found by its tag on the window's decor view, because it is not inside the
        // content view.
        clickableWith(activity.getWindow().getDecorView().findViewWithTag("bm_fast_drawer"), "تنظیمات").performClick();
        settle();
        assertEquals("settings", activity.currentScreen);
    }

    private void tap(String text) {
        clickableWith(activity.content, text).performClick();
        settle();
    }

    /**
     * Clicks an item in the list of the latest AlertDialog and returns the dialog so the caller
     * can check that it closed.
     */
    private AlertDialog pick(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        settle();
        return dialog;
    }

    @Test
    public void settingsOpenFromTheDrawerAndAnAccentRebuildsTheUi() throws Exception {
        start();
        openSettingsFromTheDrawer();
        View oldContent = activity.content;
        tap("رنگ اصلی");
        // Item 1 of the color list is blue; picking it closes the dialog.
        assertFalse(pick(1).isShowing());
        assertEquals("blue", prefs().getString("ui_accent", null));
        assertEquals(Color.rgb(37, 99, 235), activity.accentColor);
        // A new content view shows the UI was rebuilt with the new accent, while the screen stays
        // on settings.
        assertTrue(oldContent != activity.content);
        assertEquals("settings", activity.currentScreen);
        assertNotNull(findText(activity.content, "آبی"));
    }

    @Test
    public void playerAndDownloadRowsSaveWhatIsPicked() throws Exception {
        start();
        openSettingsFromTheDrawer();
        tap("روش دانلود");
        // Item 2 of the download method list is stored as "browser", and the row then shows the
        // picked label.
        pick(2);
        assertEquals("browser", prefs().getString("download_behavior", null));
        assertNotNull(findText(activity.content, "مرورگر"));
        tap("30");
        assertEquals(30, prefs().getInt("player_seek_seconds", 0));
        // The chosen seek length is marked by being drawn in the accent color.
        assertEquals(activity.accentColor, findText(activity.content, "30").getCurrentTextColor());
        tap("پخش خودکار قسمت بعد: روشن");
        // Auto-next defaults to on, so one tap turns it off and relabels the row.
        assertFalse(prefs().getBoolean("player_auto_next", true));
        assertNotNull(findText(activity.content, "پخش خودکار قسمت بعد: خاموش"));
    }

    @Test
    public void cacheIsClearedAndCheckUpdateOpensTheBootLink() throws Exception {
        start();
        // A file in the detail cache folder proves the clear reaches files on disk.
        File cached = new File(activity.getCacheDir(), "movie_detail_cache/a.json");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        openSettingsFromTheDrawer();
        tap("پاک کردن کش");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(cached.exists());
        tap("بررسی به\u200cروزرسانی");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The opened link is the update link from the server's boot settings.
        assertEquals("https://example.com/app.apk", opened.getDataString());
    }

    @Test
    public void checkUpdateSaysWhenUpdatesAreOff() throws Exception {
        // Turning updates off in the boot settings before start() makes the check show a toast
        // instead of opening a link.
        server.bootSettings().getJSONObject("version").put("update_enabled", false);
        start();
        openSettingsFromTheDrawer();
        tap("بررسی به\u200cروزرسانی");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("آپدیت از پنل غیرفعال است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageChangeRebuildsTheVisibleTexts() throws Exception {
        start();
        openSettingsFromTheDrawer();
        tap("زبان برنامه");
        View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickableWith(box, "English").performClick();
        // The language is only applied after save is pressed in the same dialog.
        clickableWith(box, "ذخیره").performClick();
        settle();
        assertEquals("en", prefs().getString("lang_code", null));
        assertEquals("settings", activity.currentScreen);
        assertNotNull(findText(activity.content, "Settings"));
        assertNotNull(findText(activity.content, "App language"));
        assertNull(findText(activity.content, "تنظیمات"));
        // The bottom navigation is rebuilt as well, not just the settings content.
        assertNotNull(findText(activity.bottomNav, "Home"));
    }

    @Test
    public void resetBringsTheDefaultsBack() throws Exception {
        start();
        // Six non-default values are stored directly, and applyTheme makes the stored theme and
        // accent take effect before the reset.
        prefs().edit().putString("ui_theme_mode", "dark").putString("ui_accent", "green").putInt("player_seek_seconds", 30)
                .putString("download_behavior", "browser").putBoolean("player_auto_next", false).putInt("subtitle_scale", 150).commit();
        activity.applyTheme();
        openSettingsFromTheDrawer();
        tap("بازنشانی تنظیمات");
        for (String key : new String[]{"ui_theme_mode", "ui_accent", "player_seek_seconds", "download_behavior", "player_auto_next", "subtitle_scale"}) {
            // Reset removes each key rather than writing default values.
            assertFalse(key, prefs().contains(key));
        }
        // With the key gone the accent falls back to this purple default.
        assertEquals(Color.rgb(124, 58, 237), activity.accentColor);
        assertEquals("تنظیمات بازنشانی شد", ShadowToast.getTextOfLatestToast());
        // The toast is already up, but the rows are only checked after the looper runs.
        settle();
        // After reset the default seek length of 10 is the one drawn in the accent color.
        assertEquals(activity.accentColor, findText(activity.content, "10").getCurrentTextColor());
        assertNotNull(findText(activity.content, "هر بار سؤال شود"));
        assertNotNull(findText(activity.content, "پخش خودکار قسمت بعد: روشن"));
    }

    @Test
    public void aboutShowsTheVersionAndTelegramLinksPreferTheApp() throws Exception {
        start();
        findByDescription(activity.root, "منوی سریع").performClick();
        settle();
        clickableWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "درباره").performClick();
        settle();
        assertEquals("about", activity.currentScreen);
        assertNotNull(findText(activity.content, "نسخه 1.0"));
        assertNotNull(clickableWith(activity.content, "بررسی به\u200cروزرسانی"));
        tap("پشتیبانی در تلگرام");
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://t.me/cinemaboxROBOT", support.getDataString());
        // With no messaging app installed the Intent has no package, so any handler of the link
        // can open it.
        assertNull(support.getPackage());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        // Once that package is installed, links are aimed at it through setPackage.
        shadowOf(activity.getPackageManager()).installPackage(telegram);
        tap("کانال تلگرام");
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("https://t.me/cinemabox_org", channel.getDataString());
        assertEquals("org.telegram.messenger", channel.getPackage());
    }
}
