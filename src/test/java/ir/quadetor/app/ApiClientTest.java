/*
 * Runs ApiClient, PreloadTask and Session under Robolectric against a local ReplacementServer
 * whose address setUp stores as api_base_url. The tests cover fetching and storing the signed-in
 * user and config, a 401 that ends the session, an auth call with no session failing locally,
 * unreachable or empty addresses failing with code 0, enqueue delivering on the main looper even
 * when the work throws, and clearSession keeping saved features and the device id.
 */
package ir.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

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

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ReplacementServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        context = RuntimeEnvironment.getApplication();
        // start() returns the base address; commit() writes it before any test runs, into the same
        // file ThemeColors.prefs opens.
        context.getSharedPreferences("bm_smart_cinema", 0).edit().putString("api_base_url", server.start()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedInUserIsFetchedAndStored() {
        String token = server.createUser("sara", "sara@example.com", "secret123");
        // Only the token is saved; the user info stays empty until the PreloadTask with id 0 fills
        // it from the server.
        Session.saveSession(context, token, new JSONObject(), null);
        ApiClient.ApiResult result = (ApiClient.ApiResult) new PreloadTask(context, 0).compute();
        assertTrue(result.success);
        assertEquals("sara", Session.getUserInfo(context).optString("username"));
        assertFalse(Session.getUserInfo(context).optBoolean("is_vip"));
        assertTrue(Session.getConfig(context).has("registration_enabled"));
    }

    @Test
    public void serverRefusalKeepsItsMessageAndEndsTheSession() {
        Session.saveSession(context, "no-such-token", new JSONObject(), null);
        ApiClient.ApiResult result = (ApiClient.ApiResult) new PreloadTask(context, 0).compute();
        assertFalse(result.success);
        assertEquals(401, result.code);
        assertFalse(result.message.isEmpty());
        assertFalse(Session.isLoggedIn(context));
    }

    @Test
    public void authCallWithoutSessionSendsNothing() {
        // The address is unreachable, so any request would end with code 0.
        context.getSharedPreferences("bm_smart_cinema", 0).edit().putString("api_base_url", "http://localhost:1/api").commit();
        // The 401 rather than 0 shows the client gave up before trying to connect.
        ApiClient.ApiResult result = ApiClient.request(context, "me", null, null, true);
        assertEquals(401, result.code);
        assertFalse(result.success);
    }

    @Test
    public void unreachableOrUnsetServerFailsWithoutThrowing() {
        // With the server stopped the connection fails, which comes back as code 0 with a
        // non-empty message.
        server.stop();
        ApiClient.ApiResult result = ApiClient.request(context, "config", null, null, false);
        assertEquals(0, result.code);
        assertFalse(result.message.isEmpty());
        // An empty address also ends with code 0 and no exception.
        context.getSharedPreferences("bm_smart_cinema", 0).edit().putString("api_base_url", "").commit();
        assertEquals(0, ApiClient.request(context, "config", null, null, false).code);
    }

    @Test
    public void enqueueDeliversOnTheMainLooper() throws Exception {
        AtomicReference<Object> delivered = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // The first argument receives the result and the second does the work; here the work
        // throws, yet a failed ApiResult still arrives.
        ApiClient.enqueue(result -> {
            thread.set(Thread.currentThread());
            delivered.set(result);
            return null;
        }, () -> {
            throw new IllegalStateException("work failed");
        });
        // Polls for up to 100 × 20 ms, about two seconds, running the main looper each time so the
        // posted delivery can execute.
        for (int i = 0; i < 100 && delivered.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertFalse(((ApiClient.ApiResult) delivered.get()).success);
    }

    @Test
    public void sessionKeepsSettingsAndDeviceIdWhenCleared() throws Exception {
        Session.saveSession(context, "t1", new JSONObject(), new JSONObject());
        Session.saveFeatures(context, new JSONObject().put("comments_enabled", false));
        String deviceId = Session.deviceId(context);
        Session.clearSession(context);
        assertFalse(Session.isLoggedIn(context));
        assertEquals(0, Session.getUserInfo(context).length());
        // The comments_enabled flag saved by saveFeatures still shows in the config after the
        // session is cleared.
        assertFalse(Session.getConfig(context).optBoolean("comments_enabled", true));
        assertEquals(deviceId, Session.deviceId(context));
        assertNotEquals("", deviceId);
    }
}
