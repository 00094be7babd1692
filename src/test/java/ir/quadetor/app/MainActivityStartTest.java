/*
 * Tests the start-up of MainActivity against a local ReplacementServer, which each test starts in
 * setUp and stops in tearDown. Before any launch, setUp stores the address the server returns
 * under api_base_url in the bm_smart_cinema preferences. The tests cover a one-time notice, a
 * version that is blocked on the following start, and a retry after a failed start. The static
 * helpers launch, waitFor and findText are imported by the other test classes, so changing them
 * affects those classes too.
 */
package ir.quadetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    /**
     * Replaced inside the retry test by a fresh server, so tearDown stops whichever server is
     * current.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        // The server must be running and its address stored before launch, because the activity
        // builds its requests during setup.
        setBaseUrl(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commit writes synchronously and only returns once the value is saved, so a launch on the
     * next line already sees the new address.
     */
    static void setBaseUrl(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences("bm_smart_cinema", 0).edit().putString("api_base_url", url).commit();
    }

    /**
     * Uses the package's launcher intent, so the activity starts as it would from the home screen;
     * setup() runs create, start and resume before returning the instance.
     */
    static MainActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("ir.quadetor.app");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * Polls at most 500 times, about 10 s in total: each round sleeps 20 ms of real time so
     * background threads can progress, then advances the main looper 20 ms so posted callbacks
     * run. The final assertTrue turns a timeout into a test failure.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose text equals the whole
     * string, or null if none does; contentEquals also matches styled CharSequence text.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noticeShowsOnceAndItsButtonOpensTheLink() throws Exception {
        MainActivity activity = launch();
        waitFor(() -> activity.bootFinished);
        Dialog notice = ShadowDialog.getLatestDialog();
        View box = notice.getWindow().getDecorView();
        assertNotNull(findText(box, "نسخه تازه برنامه آماده است."));
        findText(box, "مشاهده").performClick();
        assertFalse(notice.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());

        // If a second start shows nothing new, the latest dialog is still the first notice, which
        // proves the notice appears only once.
        MainActivity restarted = launch();
        waitFor(() -> restarted.bootFinished);
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disabledVersionIsStoppedAtTheNextStart() throws Exception {
        // Disabling "1.0" only takes effect on the start after the first one, so the first launch
        // still finishes booting.
        server.bootSettings().getJSONObject("version").put("disabled", new JSONArray().put("1.0"));
        MainActivity first = launch();
        waitFor(() -> first.bootFinished);

        MainActivity blocked = launch();
        waitFor(() -> blocked.currentDialog != null);
        AlertDialog dialog = (AlertDialog) blocked.currentDialog;
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "این نسخه دیگر پشتیبانی نمی‌شود"));
        // The blocking dialog cannot be dismissed with Back.
        assertFalse(shadowOf(dialog).isCancelable());
        findText(dialog.getWindow().getDecorView(), "دریافت نسخه ۲٫۰").performClick();
        assertEquals("https://example.com/app.apk", shadowOf(blocked).getNextStartedActivity().getDataString());
        // Even after the looper drains, the blocked start never sets bootFinished.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blocked.bootFinished);
    }

    @Test
    public void failedStartOffersARetryThatBootsAgain() throws Exception {
        String url = server.baseUrl();
        // Stopping the server before launch makes the first boot fail, which brings up the retry
        // label.
        server.stop();
        MainActivity activity = launch();
        waitFor(() -> findText(activity.root, "تلاش دوباره") != null);
        assertFalse(activity.bootFinished);

        // A new server may listen on another address, and that address is stored before the retry
        // is tapped. The final check that the two addresses differ shows the successful retry used
        // the newly stored value.
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        findText(activity.root, "تلاش دوباره").performClick();
        waitFor(() -> activity.bootFinished);
        assertNull(findText(activity.root, "تلاش دوباره"));
        assertFalse(url.equals(server.baseUrl()));
    }
}
