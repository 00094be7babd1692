/*
 * Runs two PlayerActivity instances in one watch-party room against a local ReplacementServer and
 * checks that pause, seek, chat, the room theme, ending the party and room expiry reach the other
 * side. startBoth builds the room: the VIP host creates it from the link card and plays, then the
 * guest joins by code and must start on the host's source. turn hands the polling from one side to
 * the other. It stops the other side's poll and sync callbacks, puts the matching session into the
 * shared prefs, then posts this side's poll. serverState asks the server directly, so waits can
 * depend on what the room holds rather than on either player.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static ir.quadetor.app.PlayerScreenTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import app.ui.Session;
import app.ui.WatchPartyPollTask;
import ir.quadetor.stub.ReplacementServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Host and guest are two players against one server. One process stands in for the two devices, and
// the prefs hold one identity at a time: only the side whose turn it is polls and sends.
@RunWith(RobolectricTestRunner.class)
public class WatchPartyPlayerTest {
    /**
     * A fresh server per test, started in setUp and stopped in tearDown, so no room or user
     * carries over.
     */
    private ReplacementServer server;
    private MainActivity activity;
    /**
     * Filled by startBoth; asHost needs the token on every turn because asGuest clears the
     * session.
     */
    private String hostToken;
    private String code;
    private PlayerActivity host;
    private PlayerActivity guest;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        waitFor(() -> "home".equals(activity.currentScreen) && findText(activity.content, "مدار نه") != null);
        // Takes the activity the launch started off the queue; without this, awaitPlayer would
        // peek that intent instead of the player's and its class check would fail.
        shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The VIP host creates the room from the link card and plays; the guest joins by code and its
    // player starts the host's source where the host is.
    private void startBoth() throws Exception {
        // createUser returns the token that asHost saves later; grantVip is what lets this user
        // create a room, since WatchPartyTest shows a non-VIP user is refused.
        hostToken = server.createUser("host", "host@example.com", "secret-pass");
        server.grantVip("host", true);
        asHost();
        clickRow(WatchPartyTest.openSheetFromLinkCard(activity), "ساخت سینمای خصوصی");
        android.content.Intent started = WatchPartyTest.awaitPlayer(activity);
        code = started.getStringExtra("watch_party_room_code");
        host = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        // Both conditions matter: the host's player runs and the server already stores the room as
        // playing, so the guest joins a room whose state is the host's.
        waitFor(() -> host.mediaPlayer.isPlaying() && !serverState().optBoolean("paused"));
        // The host's polls are stopped before the prefs switch to the guest; otherwise they would
        // go out under the guest's identity.
        hold(host);
        asGuest();
        WatchPartyTest.joinFromDrawer(activity, code);
        guest = Robolectric.buildActivity(PlayerActivity.class, WatchPartyTest.awaitPlayer(activity)).setup().get();
        // The guest shows a wait dialog at once; it must be gone once its player runs the host's
        // source with no source switch pending.
        assertNotNull(guest.waitDialog);
        waitFor(() -> guest.mediaPlayer != null && guest.mediaPlayer.isPlaying() && !guest.sourceSwitchPending);
        assertTrue(!guest.waitDialog.isShowing());
        assertEquals(host.currentSourceUrl, guest.currentSourceUrl);
    }

    private void asHost() throws Exception {
        Session.saveSession(activity, hostToken, new JSONObject().put("username", "host"), null);
    }

    private void asGuest() {
        Session.clearSession(activity);
        // commit writes synchronously, so the device id is in the prefs before the guest's first
        // request.
        Session.prefs(activity).edit().putString("device_id", "guest-device-2").commit();
    }

    // The other side stops polling (after its poll in flight) and this side polls under its identity.
    private void turn(PlayerActivity side) throws Exception {
        // hold first waits for a sync in flight to finish, so that request completes under the
        // identity it started with, and only then are the session prefs swapped.
        hold(side == host ? guest : host);
        if (side == host) {
            asHost();
        } else {
            asGuest();
        }
        // hold had removed any pending poll on this side, so a poll is posted now to resume it
        // under the new identity.
        side.handler.post(side.partyPollRunnable);
    }

    private static void hold(PlayerActivity side) throws Exception {
        waitFor(() -> !side.partySyncPending);
        side.handler.removeCallbacks(side.partyPollRunnable);
        side.handler.removeCallbacks(side.syncRunnable);
    }

    // The room's playback as the server reports it now.
    private JSONObject serverState() {
        // compute is called directly and returns its result on the calling thread, under whatever
        // session is in the prefs at that moment.
        ApiClient.ApiResult polled = (ApiClient.ApiResult) new WatchPartyPollTask(activity, code, 0L, 0L).compute();
        return polled.data.optJSONObject("state");
    }

    /**
     * Clicks the top bar's third child; the tests then look in panelView for the settings rows.
     */
    private static void openSettings(PlayerActivity p) {
        ((ViewGroup) p.topBar).getChildAt(2).performClick();
    }

    private static View openChat(PlayerActivity p) {
        // The first child of chatButton opens chatDialog; its decor view is returned so rows and
        // the input inside the dialog can be found.
        p.chatButton.getChildAt(0).performClick();
        return p.chatDialog.getWindow().getDecorView();
    }

    @Test
    public void theGuestFollowsTheHostsPauseAndSeekAndChatReachesTheOtherSideWithAnUnreadBadge() throws Exception {
        startBoth();
        turn(host);
        clickRow(host.root, "❚❚");
        // Waits until the host's pause has reached the server before seeking.
        waitFor(() -> serverState().optBoolean("paused"));
        clickRow(host.root, "+10");
        // The server keeps seconds and the player keeps milliseconds: a server time of 14.8 gives
        // 14 800, and a host player time of 15 000 ms is within the 300 ms allowed.
        waitFor(() -> Math.abs(serverState().optDouble("current_time") * 1000 - host.mediaPlayer.getTime()) < 300);
        turn(guest);
        // Only the guest polls now, so it has to take both the pause and the new time from the
        // server, within 1500 ms of the host.
        waitFor(() -> !guest.mediaPlayer.isPlaying() && Math.abs(guest.mediaPlayer.getTime() - host.mediaPlayer.getTime()) < 1500);

        View chat = openChat(guest);
        WatchPartyTest.findInput(chat).setText("سلام از مهمان");
        clickRow(chat, "ارسال");
        waitFor(() -> findText(guest.chatMessageList, "سلام از مهمان") != null);
        // The guest's own message is listed but not counted as unread.
        assertEquals(0, guest.unreadMessageCount);
        guest.chatDialog.dismiss();

        turn(host);
        waitFor(() -> findText(host.chatMessageList, "سلام از مهمان") != null);
        assertEquals(1, host.unreadMessageCount);
        assertEquals(View.VISIBLE, host.chatBadge.getVisibility());
        // The badge shows the count in Persian digits: one unread is "۱".
        assertEquals("۱", host.chatBadge.getText().toString());
        // The popup over the picture.
        assertNotNull(findText(host.root, "سلام از مهمان"));
        openChat(host);
        // Opening the chat hides the badge again.
        assertEquals(View.GONE, host.chatBadge.getVisibility());
    }

    @Test
    public void theVipHostChangesTheRoomThemeAndBothSidesApplyIt() throws Exception {
        startBoth();
        turn(host);
        openSettings(host);
        clickRow(host.panelView, "تم اتاق");
        Dialog picker = ShadowDialog.getLatestDialog();
        clickRow(picker.getWindow().getDecorView(), "جنگل");
        waitFor(() -> "forest".equals(host.backgroundKey) && !picker.isShowing());
        int tint = ((ColorDrawable) host.root.getBackground()).getColor();
        // Any tint other than black shows the forest theme was applied to the root background.
        assertNotEquals(Color.BLACK, tint);

        turn(guest);
        waitFor(() -> "forest".equals(guest.backgroundKey));
        // The guest gets the key from the server and arrives at the exact same colour.
        assertEquals(tint, ((ColorDrawable) guest.root.getBackground()).getColor());
    }

    @Test
    public void theHostEndsThePartyFromThePlayerAndTheGuestsPartyEnds() throws Exception {
        startBoth();
        turn(host);
        openSettings(host);
        clickRow(host.panelView, "پایان تماشای گروهی");
        waitFor(() -> host.isFinishing());

        turn(guest);
        // The guest learns of the end only through its own poll, which turn has just started.
        waitFor(() -> !guest.inRoom);
        assertTrue(ShadowToast.showedToast("میزبان این اتاق را بسته است"));
        assertEquals(View.GONE, guest.chatButton.getVisibility());
    }

    @Test
    public void anExpiredRoomEndsTheGuestsParty() throws Exception {
        startBoth();
        // No turn is needed here: startBoth held only the host, so the guest is still polling
        // under its own identity when the rooms expire.
        server.expireRooms();
        waitFor(() -> !guest.inRoom);
        assertTrue(ShadowToast.showedToast("زمان این اتاق به پایان رسیده است"));
    }
}
