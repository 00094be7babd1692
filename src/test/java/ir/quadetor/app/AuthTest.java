/*
 * Drives sign-in, registration and sign-out from MainActivity's drawer against a local
 * ReplacementServer, borrowing launch and lookup helpers from other test classes. openSignIn taps
 * the drawer entry, takes the Intent MainActivity started, builds that AuthActivity with
 * Robolectric and waits until it has finished loading; field then finds inputs by hint. The tests
 * register a user, check the local empty-field message and the server's wrong-password message
 * before a VIP user signs in, sign out with the server stopped, and refresh an account to pick up
 * VIP granted on the server.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.Duration;

import app.ui.MainActivityHandler;
import app.ui.MenuClickListener;
import app.ui.PreloadTask;
import app.ui.Session;
import ir.quadetor.stub.ReplacementServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        waitFor(() -> activity.bootFinished);
        // Pops the activity started during boot, so the next getNextStartedActivity call returns
        // one the test caused.
        shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        // Advances the main looper's clock by 400 ms so posts delayed up to that long get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private View drawer() {
        findByDescription(activity.root, "منو").performClick();
        idle();
        // The drawer is looked up from the window's decor view by its tag rather than under root.
        return activity.getWindow().getDecorView().findViewWithTag("bm_fast_drawer");
    }

    // The drawer's sign-in entry, then the sign-in screen once it has read the config.
    private AuthActivity openSignIn() throws Exception {
        ((View) findText(drawer(), "ورود / ثبت\u200cنام").getParent()).performClick();
        idle();
        // Robolectric records the Intent instead of launching it, so the test builds the
        // AuthActivity itself from that Intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, started).setup().get();
        idle();
        waitFor(() -> !auth.loginPending);
        return auth;
    }

    private static EditText field(View view, String hint) {
        // Depth-first search returning the first EditText whose hint matches exactly, or null when
        // none does.
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void registeringFromTheDrawerSavesARealSessionAndCloses() throws Exception {
        AuthActivity auth = openSignIn();
        // Switches the screen to registration before its fields are filled.
        clickableWith(screen(auth), "حساب ندارید؟ ثبت\u200cنام کنید").performClick();
        field(screen(auth), "نام کاربری").setText("neda");
        field(screen(auth), "ایمیل").setText("neda@example.com");
        field(screen(auth), "رمز عبور").setText("long-secret");
        field(screen(auth), "تکرار رمز عبور").setText("long-secret");
        clickableWith(screen(auth), "ثبت\u200cنام").performClick();
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertEquals("neda", Session.getUserInfo(activity).optString("username"));
        // The stored token is accepted by the server.
        assertTrue(ApiClient.request(activity, "me", null, null, true).success);
        // logout ends the token on the server
        assertTrue(ApiClient.request(activity, "logout", "POST", new JSONObject(), true).success);
        assertEquals(401, ApiClient.request(activity, "me", null, null, true).code);
    }

    @Test
    public void signInShowsTheEmptyFieldAndWrongPasswordMessagesThenTheDrawerShowsTheVipUser() throws Exception {
        server.createUser("sara", "sara@example.com", "right-pass");
        server.grantVip("sara", true);
        AuthActivity auth = openSignIn();
        View submit = clickableWith(screen(auth), "ورود");
        // The identifier differs in case from the stored email; the final sign-in below still
        // succeeds with it.
        field(screen(auth), "نام کاربری یا ایمیل").setText("SARA@example.com");
        submit.performClick();
        // Asserted without waiting: the missing password is caught before any request.
        assertNotNull(findText(screen(auth), "نام کاربری یا ایمیل و رمز عبور را کامل وارد کنید"));
        field(screen(auth), "رمز عبور").setText("wrong-pass");
        submit.performClick();
        // The wrong-password message comes after a round trip, so this waits for it.
        waitFor(() -> findText(screen(auth), "نام کاربری یا رمز عبور اشتباه است") != null);
        assertFalse(Session.isLoggedIn(activity));
        field(screen(auth), "رمز عبور").setText("right-pass");
        submit.performClick();
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(Session.isLoggedIn(activity));
        // Closed first, so drawer() opens it afresh with the signed-in user.
        activity.hideFastDrawer();
        idle();
        View drawer = drawer();
        assertNotNull(findText(drawer, "sara"));
        assertNotNull(findText(drawer, "VIP"));
    }

    @Test
    public void signingOutWithTheServerDownClearsTheSessionAndTheFavourites() throws Exception {
        Session.saveSession(activity, server.createUser("omid", "omid@example.com", "secret-pass"), new JSONObject().put("username", "omid"), null);
        // One saved favourite, which sign-out must reset to an empty array.
        activity.getPrefs().edit().putString("favorites", "[{\"_key\":\"1:101\",\"id\":\"101\"}]").commit();
        server.stop();
        // What the profile screen's sign-out runs (PreloadTask 5, MainActivityHandler 10).
        ApiClient.enqueue(new MainActivityHandler(activity, 10), new PreloadTask(activity, 5));
        waitFor(() -> "از حساب خارج شدید".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Session.isLoggedIn(activity));
        assertEquals("{}", Session.getUserInfo(activity).toString());
        // The local favourites are cleared even though the server could not be told.
        assertEquals("[]", activity.getPrefs().getString("favorites", ""));
    }

    @Test
    public void refreshingTheAccountBringsTheVipTheServerGranted() throws Exception {
        Session.saveSession(activity, server.createUser("lili", "lili@example.com", "secret-pass"), new JSONObject().put("username", "lili"), null);
        server.grantVip("lili", true);
        // Menu action 6 is invoked directly with a null view; it fetches the account again.
        new MenuClickListener(activity, 6).onClick(null);
        // Passes once the stored user info carries the VIP flag granted after sign-in.
        waitFor(() -> Session.getUserInfo(activity).optBoolean("is_vip"));
    }
}
