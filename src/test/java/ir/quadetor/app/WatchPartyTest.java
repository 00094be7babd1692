/*
 * Drives the watch-party entry points of MainActivity against a local ReplacementServer: hosting
 * from a download link card's sheet, refusal without VIP or sign-in, joining from the drawer by
 * code, re-entering and closing a room, and room expiry. The helpers click views found by their
 * label text, and awaitPlayer checks that the resulting intent opens PlayerActivity. Server-side
 * facts are checked by running WatchPartyPollTask.compute directly under the session currently in
 * the prefs. openSheetFromLinkCard, awaitPlayer, joinFromDrawer and findInput are static and
 * package-visible because WatchPartyPlayerTest builds its two-player rooms with them.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static ir.quadetor.app.MainActivityShellTest.findByDescription;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import java.time.Duration;

import app.ui.Session;
import app.ui.WatchPartyPollTask;
import ir.quadetor.stub.ReplacementServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchPartyTest {
    /**
     * Created and started per test in setUp and stopped in tearDown, so each test starts with no
     * users or rooms.
     */
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        // The start is done once the home screen shows the title the tests later open.
        waitFor(() -> "home".equals(activity.currentScreen) && findText(activity.content, "مدار نه") != null);
        // The first-run setup that the start opened.
        shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // As sign-in will save it: the token from the server and the user.
    private void signIn(String name, boolean vip) throws Exception {
        // Each user gets an address built from its name and the same password; the returned token
        // is what the session needs.
        String token = server.createUser(name, name + "@example.com", "secret-pass");
        server.grantVip(name, vip);
        // Writes the session straight into the prefs, as a completed sign-in would, without going
        // through the sign-in screen.
        Session.saveSession(activity, token, new JSONObject().put("username", name), null);
    }

    // Another device without a session.
    private void becomeGuestDevice() {
        Session.clearSession(activity);
        // commit writes synchronously, so the device id is already set for the next request this
        // device makes.
        Session.prefs(activity).edit().putString("device_id", "guest-device-2").commit();
    }

    private static void idle() {
        // Moves the main looper's clock 400 ms forward, running the tasks due in that time, so
        // dialogs and drawers posted after a click are shown before the next lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Climbs from the label's text view to the nearest view with a click listener, because rows
     * are often clickable containers around plain text. The label must be shown and have a
     * clickable ancestor.
     */
    private static void clickRow(View box, String label) {
        View view = findText(box, label);
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            view = (View) parent;
        }
        view.performClick();
    }

    // Orbit Nine → download tab → its first link card's "watch party" button; returns the sheet.
    static View openSheetFromLinkCard(MainActivity activity) throws Exception {
        // A test that is already on the detail screen, such as one that hosted a room earlier,
        // goes straight to the link card without navigating again.
        if (!"detail".equals(activity.currentScreen)) {
            DetailScreenTest.clickableWith(activity.content, "مدار نه").performClick();
            waitFor(() -> findText(activity.content, "Orbit Nine") != null);
            activity.content.findViewWithTag("bm_detail_tab_download").performClick();
        }
        // The watch-party button is looked up inside the download list, not across the whole
        // screen.
        DetailScreenTest.clickableWith(activity.content.findViewWithTag("bm_detail_download"), "تماشای گروهی").performClick();
        idle();
        // The newest dialog is the sheet this click opened.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static Intent awaitPlayer(MainActivity activity) throws Exception {
        // waitFor only peeks so the intent stays queued; getNextStartedActivity then removes it,
        // so the next call sees the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    // Hosts a room up to the player; returns the room code.
    private String hostRoom() throws Exception {
        // The host is VIP, so creating the room is allowed and the player opens.
        signIn("host", true);
        clickRow(openSheetFromLinkCard(activity), "ساخت سینمای خصوصی");
        Intent started = awaitPlayer(activity);
        assertEquals("host", started.getStringExtra("watch_party_role"));
        return started.getStringExtra("watch_party_room_code");
    }

    static void joinFromDrawer(MainActivity activity, String code) {
        // The menu button is found by its content description. The drawer is searched from the
        // window's decor view because it is not inside content.
        findByDescription(activity.root, "منو").performClick();
        idle();
        View drawer = activity.getWindow().getDecorView().findViewWithTag("bm_fast_drawer");
        ((View) findText(drawer, "ورود به Watch Party").getParent()).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View box = sheet.getWindow().getDecorView();
        // A sheet opened from the drawer has no link to share, so it offers joining only and no
        // hosting row.
        assertNull(findText(box, "ساخت سینمای خصوصی"));
        findInput(box).setText(code);
        clickRow(box, "ورود به اتاق");
    }

    /**
     * Searches depth first in child order and returns the first EditText, or null when the tree
     * has none.
     */
    static EditText findInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findInput(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVipUserCreatesAPrivateCinemaFromALinkCardAndThePlayerOpensAsHost() throws Exception {
        signIn("host", true);
        View sheet = openSheetFromLinkCard(activity);
        assertNotNull(findText(sheet, "ورود با کد"));
        clickRow(sheet, "ساخت سینمای خصوصی");
        Intent started = awaitPlayer(activity);

        String code = started.getStringExtra("watch_party_room_code");
        // The code is 24 to 96 characters drawn only from letters, digits, underscore and hyphen.
        assertTrue(code.matches("[A-Za-z0-9_-]{24,96}"));
        assertEquals("host", started.getStringExtra("watch_party_role"));
        assertTrue(started.getStringExtra("watch_party_invite_url").endsWith("?room=" + code));
        // The host's room code is kept in the prefs; the close test shows it cleared again to "".
        assertEquals(code, activity.getPrefs().getString("watch_party_host_room_code", ""));
        // The room is on the server, with the link as its source.
        ApiClient.ApiResult polled = (ApiClient.ApiResult) new WatchPartyPollTask(activity, code, 0L, 0L).compute();
        assertTrue(polled.success);
        assertEquals("host", polled.data.getString("member_role"));
        // The room shares the very URL the player was started with, and the content's title.
        assertEquals(started.getStringExtra("video_url"), polled.data.getJSONObject("room").getString("shared_source_url"));
        assertEquals("مدار نه", polled.data.getJSONObject("room").getString("content_title"));
    }

    @Test
    public void hostingIsRefusedWithoutVipWithPlansOrSignIn() throws Exception {
        signIn("viewer", false);
        clickRow(openSheetFromLinkCard(activity), "ساخت سینمای خصوصی");
        // A signed-in non-VIP user gets the VIP notice with a buy option instead of a room.
        waitFor(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "این بخش مخصوص کاربران VIP است") != null);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "خرید VIP"));

        becomeGuestDevice();
        clickRow(openSheetFromLinkCard(activity), "ساخت سینمای خصوصی");
        // With no session, the sheet offers sign-in instead, and that row starts AuthActivity.
        waitFor(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ورود به حساب") != null);
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ورود به حساب");
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Neither refusal leaves a host room code in the prefs.
        assertEquals("", activity.getPrefs().getString("watch_party_host_room_code", ""));
    }

    @Test
    public void aGuestOnAnotherDeviceJoinsFromTheDrawerAndAWrongCodeGetsTheServersMessage() throws Exception {
        String code = hostRoom();
        becomeGuestDevice();

        joinFromDrawer(activity, code);
        Intent started = awaitPlayer(activity);
        assertEquals(code, started.getStringExtra("watch_party_room_code"));
        assertEquals("guest", started.getStringExtra("watch_party_role"));
        // The guest's playback progress is stored under a key made from the room code.
        assertEquals("watch_party_" + code, started.getStringExtra("progress_key"));

        // This code is 30 characters in the same alphabet as real codes, but names no room; the
        // toast carries the server's message, and no player is started.
        joinFromDrawer(activity, "abcdefghijklmnopqrstuvwxyz0123");
        waitFor(() -> "اتاقی با این کد پیدا نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theHostReentersAndClosesTheRoomFromTheRoomPanelWhichIsRedrawn() throws Exception {
        String code = hostRoom();
        // While the room is open, the sheet offers a way back in, which reopens the player with
        // the same code and the host role.
        clickRow(openSheetFromLinkCard(activity), "بازگشت به اتاق");
        Intent reentered = awaitPlayer(activity);
        assertEquals(code, reentered.getStringExtra("watch_party_room_code"));
        assertEquals("host", reentered.getStringExtra("watch_party_role"));

        View sheet = openSheetFromLinkCard(activity);
        assertNotNull(findText(sheet, "سینمای خصوصی شما"));
        clickRow(sheet, "بستن اتاق");
        waitFor(() -> "اتاق بسته شد".equals(ShadowToast.getTextOfLatestToast()));
        // The same sheet view, still held from before, no longer shows the room panel, so it was
        // redrawn after the close.
        assertNull(findText(sheet, "سینمای خصوصی شما"));
        assertEquals("", activity.getPrefs().getString("watch_party_host_room_code", ""));
        ApiClient.ApiResult polled = (ApiClient.ApiResult) new WatchPartyPollTask(activity, code, 0L, 0L).compute();
        // A closed room answers polls with 404 and error room_closed.
        assertEquals(404, polled.code);
        assertEquals("room_closed", polled.data.getString("error"));
    }

    @Test
    public void anExpiredRoomIsReportedToTheGuestsPoll() throws Exception {
        String code = hostRoom();
        becomeGuestDevice();
        joinFromDrawer(activity, code);
        awaitPlayer(activity);
        ApiClient.ApiResult polled = (ApiClient.ApiResult) new WatchPartyPollTask(activity, code, 0L, 0L).compute();
        // The guest's own poll shows that its join made it a member with the guest role.
        assertEquals("guest", polled.data.getString("member_role"));

        server.expireRooms();
        polled = (ApiClient.ApiResult) new WatchPartyPollTask(activity, code, 0L, 0L).compute();
        assertFalse(polled.success);
        assertEquals(404, polled.code);
        // Expiry is reported with the same 404 as a close, but the error is room_expired, which
        // lets the app tell the two apart.
        assertEquals("room_expired", polled.data.getString("error"));
    }
}
