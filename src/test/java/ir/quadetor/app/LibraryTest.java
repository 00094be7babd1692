/*
 * Tests the account and library screens of MainActivity against the stub server: profile edits,
 * VIP plans, favorites and their sync with the account watchlist, history and continue watching,
 * cleanup, and sharing the app. setUp launches the activity and waits for boot. signIn creates a
 * user on the server and stores its token and user object in Session before any screen needs them.
 * serverFavorites and me run ApiClient.request on a worker thread and join it, which reads the
 * server's state directly rather than the app's stored copy.
 */
package ir.quadetor.app;

import static ir.quadetor.app.DetailScreenTest.clickableWith;
import static ir.quadetor.app.MainActivityShellTest.findByDescription;
import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static ir.quadetor.app.WatchPartyTest.findInput;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import app.ui.DownloadRecords;
import app.ui.Session;
import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        waitFor(() -> activity.bootFinished);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates the account on the server and stores the returned token with a minimal user object.
     * Tests that need an account call this first.
     */
    private void signIn() throws Exception {
        String token = server.createUser("reader", "reader@example.com", "secret-pass");
        Session.saveSession(activity, token, new JSONObject().put("username", "reader"), null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private View dialogView() {
        // Decor view of the dialog shown last, so the caller must have just opened one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void openFromDrawer(String label) {
        findByDescription(activity.root, "منو").performClick();
        idle();
        View drawer = activity.getWindow().getDecorView().findViewWithTag("bm_fast_drawer");
        ((View) findText(drawer, label).getParent()).performClick();
        idle();
    }

    private void click(String text) {
        // clickableWith resolves the view that carries the text; idling lets the click's screen
        // change or dialog settle.
        clickableWith(activity.content, text).performClick();
        idle();
    }

    private static JSONObject title(String id, String name) throws Exception {
        // Minimal library entry. The id is repeated as _key, which the tests use to identify
        // entries locally and on the server.
        return new JSONObject().put("id", id).put("_key", id).put("title", name).put("archive", 1);
    }

    // The account's saved list as the server holds it (a sync that posts and removes nothing).
    private JSONArray serverFavorites() throws Exception {
        // The one-element array carries the result out of the lambda; join() ensures the request
        // has finished before the result is read.
        ApiClient.ApiResult[] result = new ApiClient.ApiResult[1];
        Thread worker = new Thread(() -> result[0] = ApiClient.request(activity, "watchlist_sync", "POST", new JSONObject(), true));
        worker.start();
        worker.join();
        return result[0].data.getJSONArray("items");
    }

    // A plan's row: its text starts with the plan's name.
    private static View planRow(View view, String name) {
        // Matching the name followed by a newline selects the plan's own text and not another text
        // that merely starts with the name. The row is that text's parent.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(name + "\n")) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = planRow(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JSONObject me() throws Exception {
        ApiClient.ApiResult[] result = new ApiClient.ApiResult[1];
        // Same worker-thread pattern as serverFavorites, but a GET of the signed-in user.
        Thread worker = new Thread(() -> result[0] = ApiClient.request(activity, "me", null, null, true));
        worker.start();
        worker.join();
        return result[0].data.getJSONObject("user");
    }

    @Test
    public void profileChangesTheAvatarToAPresetAndAnUploadAndSetsThePhone() throws Exception {
        signIn();
        // No drawer ping is in flight: its late reply would save the user without the new avatar.
        activity.lastNoticeCheck = System.currentTimeMillis();
        openFromDrawer("پروفایل");
        waitFor(() -> "profile".equals(activity.currentScreen) && findText(activity.content, "reader") != null);

        click("تغییر آواتار");
        // The preset is picked by its content description; the new key must reach both the stored
        // session and the server.
        findByDescription(dialogView(), "teal").performClick();
        waitFor(() -> "teal".equals(Session.getUserInfo(activity).optString("avatar_key")));
        assertEquals("teal", me().getString("avatar_key"));

        click("تغییر آواتار");
        clickableWith(dialogView(), "انتخاب عکس از گالری").performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri uri = Uri.parse("content://photos/1");
        // The picked uri serves these bytes, and the uploaded avatar URL must later return exactly
        // the same bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The avatar is uploaded once avatar_url holds a URL served over http.
        waitFor(() -> Session.getUserInfo(activity).optString("avatar_url").startsWith("http"));
        try (InputStream served = new URL(me().getString("avatar_url")).openStream()) {
            assertArrayEquals(picture, served.readAllBytes());
        }

        click("شماره تلفن");
        // The entered number has spaces, which are stripped: "0912 345 6789" is stored and shown
        // as "09123456789".
        findInput(dialogView()).setText("0912 345 6789");
        clickableWith(dialogView(), "ذخیره").performClick();
        waitFor(() -> findText(activity.content, "09123456789") != null);
        assertEquals("09123456789", me().getString("phone"));
    }

    @Test
    public void plansComeFromConfigAndBuyingCopiesTheOrderAndOpensTelegram() throws Exception {
        signIn();
        openFromDrawer("پروفایل");
        waitFor(() -> "profile".equals(activity.currentScreen));
        click("اشتراک VIP");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && findText(dialogView(), "خرید از طریق تلگرام") != null);
        // The plan row must be selected before buying; the copied order text then names that plan
        // and its price, 269.
        planRow(dialogView(), "سه ماهه").performClick();
        clickableWith(dialogView(), "خرید از طریق تلگرام").performClick();
        String order = activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(order.contains("سه ماهه") && order.contains("269"));
        // Buying also opens a chat through an ACTION_VIEW link that carries the order as text.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://t.me/example_support?text="));
        // Buying grants nothing: VIP comes only from the site's admin.
        assertFalse(me().getBoolean("is_vip"));
    }

    @Test
    public void favoritesOpenFromTheBottomBarTheDrawerAndTheQuickMenu() throws Exception {
        // Favorites are saved locally without signing in; bottom bar item 3 opens them.
        activity.saveList("favorites", List.of(title("106", "Orbit Nine")));
        ((ViewGroup) activity.bottomNav).getChildAt(3).performClick();
        waitFor(() -> "favorites".equals(activity.currentScreen) && findText(activity.content, "Orbit Nine") != null);

        // openHome before each entry point, so each one is shown to reach the favorites screen on
        // its own.
        activity.openHome();
        openFromDrawer("واچ\u200cلیست");
        assertEquals("favorites", activity.currentScreen);

        activity.openHome();
        findByDescription(activity.root, "منوی سریع").performClick();
        idle();
        findText(dialogView(), "علاقه\u200cمندی\u200cها").performClick();
        idle();
        assertEquals("favorites", activity.currentScreen);
        click("Orbit Nine");
        // Tapping a favorite opens its detail screen keyed by the entry's id.
        waitFor(() -> "detail".equals(activity.currentScreen) && "106".equals(activity.currentDetailKey));
    }

    @Test
    public void aFavoriteRemovedWhileSignedInIsNotBroughtBackByTheNextSync() throws Exception {
        signIn();
        // Opening favorites while signed in syncs both local entries up, hence the wait for two on
        // the server.
        activity.saveList("favorites", List.of(title("106", "Orbit Nine"), title("101", "The Quiet Harbor")));
        ((ViewGroup) activity.bottomNav).getChildAt(3).performClick();
        waitFor(() -> {
            try {
                return serverFavorites().length() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        waitFor(() -> findText(activity.content, "The Quiet Harbor") != null);
        View row = clickableWith(activity.content, "The Quiet Harbor");
        // The row's remove button is used. The wait also requires the pending-removal list in
        // Session to empty, meaning the removal has been sent.
        clickableWith(row, "✕").performClick();
        waitFor(() -> findText(activity.content, "The Quiet Harbor") == null && Session.removedWatchlistKeys(activity).isEmpty());
        assertEquals(1, serverFavorites().length());

        // Leaving and reopening favorites runs another sync, which must neither restore the
        // removed entry locally nor re-add it on the server.
        activity.openHome();
        idle();
        ((ViewGroup) activity.bottomNav).getChildAt(3).performClick();
        waitFor(() -> findText(activity.content, "Orbit Nine") != null);
        idle();
        assertNull(findText(activity.content, "The Quiet Harbor"));
        assertEquals(1, activity.readJsonList("favorites").size());
        assertEquals("106", serverFavorites().getJSONObject(0).getString("_key"));
    }

    @Test
    public void aFavoriteAddedFromTheItemMenuWhileSignedInReachesTheAccount() throws Exception {
        signIn();
        waitFor(() -> clickableWith(activity.content, "مدار نه") != null);
        // A long press opens the item menu, whose add-to-favorites entry must reach the account
        // watchlist.
        clickableWith(activity.content, "مدار نه").performLongClick();
        findText(dialogView(), "افزودن به علاقه\u200cمندی\u200cها").performClick();
        waitFor(() -> {
            try {
                return serverFavorites().length() == 1;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void historyShowsContinueWatchingAndAContinueRowResumesThePlayer() throws Exception {
        // Video path on the stub server, built from its API base URL.
        String url = server.baseUrl().replace("/api", "/media/video/sample-hd.mp4");
        activity.saveList("continue", List.of(title("106", "Orbit Nine").put("url", url).put("progress_key", "progress_m1")));
        activity.saveList("history", List.of(title("101", "The Quiet Harbor")));
        // 42000 ms watched of 120000; the continue row must start the player at 42000.
        activity.getPrefs().edit().putLong("progress_m1", 42000L).putLong("progress_m1_duration", 120000L).commit();
        ((ViewGroup) activity.bottomNav).getChildAt(3).performClick();
        idle();
        click("تاریخچه و ادامه تماشا");
        waitFor(() -> "history".equals(activity.currentScreen) && findText(activity.content, "The Quiet Harbor") != null);

        // The heart of a history row rebuilds the row as a favourite.
        View row = clickableWith(activity.content, "The Quiet Harbor");
        clickableWith(row, "♡").performClick();
        // The same row view now shows the filled heart, and entry 101 is stored as a favorite.
        assertNotNull(findText(row, "♥"));
        assertEquals("101", activity.readJsonList("favorites").get(0).getString("_key"));

        click("Orbit Nine");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the entry's url and the saved position as resume_position.
        assertEquals(url, player.getStringExtra("video_url"));
        assertEquals(42000L, player.getLongExtra("resume_position", 0));
    }

    @Test
    public void cleanupClearsHistoryContinueWatchingCachesAndRecordsButKeepsFiles() throws Exception {
        // Seeds every store the cleanup screen touches: continue list, history, progress keys, a
        // cached payload file, and a downloaded file with its record.
        activity.saveList("continue", List.of(title("106", "Orbit Nine").put("url", "http://x/v.mp4").put("progress_key", "progress_m1")));
        activity.saveList("history", List.of(title("101", "The Quiet Harbor")));
        activity.getPrefs().edit().putLong("progress_m1", 42000L).putLong("progress_m1_duration", 120000L).commit();
        File cached = new File(activity.getCacheDir(), "player_payloads/1.json");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        File downloaded = new File(activity.getFilesDir(), "orbit.mp4");
        assertTrue(downloaded.createNewFile());
        DownloadRecords.save(activity, List.of(new JSONObject().put("id", "d1").put("file", downloaded.getPath())));

        ((ViewGroup) activity.bottomNav).getChildAt(3).performClick();
        idle();
        click("تاریخچه و ادامه تماشا");
        click("پاک\u200cسازی");
        assertEquals("cleanup", activity.currentScreen);

        click("پاک کردن ادامه تماشا");
        // Clearing continue watching also removes both progress keys, and the app stays on the
        // cleanup screen.
        clickableWith(dialogView(), "پاک کردن").performClick();
        idle();
        assertTrue(activity.readJsonList("continue").isEmpty());
        assertFalse(activity.getPrefs().contains("progress_m1") || activity.getPrefs().contains("progress_m1_duration"));
        assertEquals("cleanup", activity.currentScreen);

        click("پاک کردن تاریخچه");
        clickableWith(dialogView(), "پاک کن").performClick();
        idle();
        assertTrue(activity.readJsonList("history").isEmpty());

        click("پاک کردن کش");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(cached.exists());

        // Download records are cleared without a confirmation dialog, while the file they point to
        // stays on disk.
        click("پاک کردن سوابق دانلود");
        assertTrue(DownloadRecords.load(activity).isEmpty());
        assertTrue(downloaded.exists());
    }

    @Test
    public void shareTheAppSendsToTelegramWhenItIsInstalled() throws Exception {
        signIn();
        openFromDrawer("پروفایل");
        waitFor(() -> "profile".equals(activity.currentScreen));
        click("معرفی برنامه به دوستان");
        // Without the messaging package installed, sharing opens a chooser that wraps an
        // ACTION_SEND with the app's share text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Quadetor"));

        // Installing the messaging package through the shadow package manager makes the next share
        // send to it directly, with no chooser.
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(activity.getPackageManager()).installPackage(telegram);
        click("معرفی برنامه به دوستان");
        Intent direct = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, direct.getAction());
        assertEquals("org.telegram.messenger", direct.getPackage());
    }
}
