/*
 * Tests the quick setup shown on first start. setUp launches MainActivity, captures the
 * OnboardingActivity it starts for a result with ONBOARDING_REQUEST, and builds that activity by
 * hand from the captured intent. One test walks the pages by touch and checks each saved
 * preference and the effect of the result back in MainActivity. The other test drives the pages
 * with D-pad key events alone.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import ir.quadetor.stub.ReplacementServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private ReplacementServer server;
    private MainActivity main;
    private ShadowActivity.IntentForResult started;
    private OnboardingActivity setup;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        main = launch();
        // Robolectric records the intent but does not start the activity, so the test builds
        // OnboardingActivity itself from the same intent.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OnboardingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.ONBOARDING_REQUEST, started.requestCode);
        setup = Robolectric.buildActivity(OnboardingActivity.class, started.intent).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private void tap(String text) {
        findText(setup.getWindow().getDecorView(), text).performClick();
        idle();
    }

    /**
     * Depth-first search returning the first AnimatedView. The touch test clicks it as the toggle
     * on the last page.
     */
    private static AnimatedView findSwitch(View view) {
        if (view instanceof AnimatedView) {
            return (AnimatedView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AnimatedView found = findSwitch(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void firstStartRunsTheQuickSetupByTouchAndTheChoicesTakeEffect() throws Exception {
        tap("English");
        tap("Next");
        tap("Dark");
        tap("Blue");
        tap("Next");
        // The second registered font is chosen for the app, by its label.
        tap(AppFonts.fonts.get(1).label);
        tap("Next");
        tap("Amber");
        tap("Black");
        tap("Regular");
        tap("Next");
        tap("Finish");
        // The first Finish does not close the setup; another page with download and player options
        // follows.
        assertFalse(setup.isFinishing());
        tap("Internal downloader");
        tap("30");
        findSwitch(setup.getWindow().getDecorView()).performClick();
        tap("Finish");

        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        SharedPreferences prefs = main.getPrefs();
        assertEquals("en", prefs.getString("lang_code", null));
        assertEquals("dark", prefs.getString("ui_theme_mode", null));
        assertEquals("blue", prefs.getString("ui_accent", null));
        assertEquals(AppFonts.fonts.get(1).key, prefs.getString("ui_app_font_mode", null));
        // The Amber choice is stored as the int color rgb(255, 193, 7). Choosing Regular stores
        // subtitle_bold as false.
        assertEquals(Color.rgb(255, 193, 7), prefs.getInt("subtitle_text_color", 0));
        assertEquals("black", prefs.getString("subtitle_background_mode", null));
        assertFalse(prefs.getBoolean("subtitle_bold", true));
        assertTrue(prefs.getBoolean("subtitle_enabled", false));
        // Subtitle scale and subtitle font were never chosen, so these values come from the setup
        // itself: scale 100 and the first font.
        assertEquals(100, prefs.getInt("subtitle_scale", 0));
        assertEquals(AppFonts.fonts.get(0).key, prefs.getString("subtitle_font_mode", null));
        assertEquals("internal", prefs.getString("download_behavior", null));
        assertEquals(30, prefs.getInt("player_seek_seconds", 0));
        // The toggle that was clicked turns player_auto_next off.
        assertFalse(prefs.getBoolean("player_auto_next", true));
        assertEquals(4, prefs.getInt("quick_setup_version", 0));

        waitFor(() -> main.bootFinished);
        // The result is only delivered after boot has finished. MainActivity then shows the blue
        // accent rgb(37, 99, 235), a left-to-right layout and English labels.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Color.rgb(37, 99, 235), main.accentColor);
        assertEquals(View.LAYOUT_DIRECTION_LTR, main.getWindow().getDecorView().getLayoutDirection());
        assertTrue(findText(main.getWindow().getDecorView(), "Home") != null);
        // Once quick_setup_version is saved, a new launch no longer starts the setup.
        assertNull(shadowOf(launch()).getNextStartedActivityForResult());
    }

    /**
     * Sends a full key press, down then up, and lets the focus change settle.
     */
    private void press(int keyCode) {
        setup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        setup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    // Robolectric's Activity.getCurrentFocus is its own record, not the window's focus.
    private View focused() {
        return setup.getWindow().getCurrentFocus();
    }

    /**
     * Presses at most 8 times until the Next button has focus. When the focused view holds the
     * Back label it presses RIGHT, otherwise DOWN. ENTER is pressed even if Next was not reached.
     */
    private void downToNextAndEnter() {
        for (int i = 0; i < 8 && focused() != setup.nextButton; i++) {
            press(findText(focused(), "Back") != null ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(KeyEvent.KEYCODE_ENTER);
    }

    @Test
    @Config(qualifiers = "dpad")
    public void theQuickSetupWorksWithTheDpad() {
        // The setup opens with focus on the Persian option. LEFT moves focus to English and CENTER
        // selects it.
        assertTrue(findText(focused(), "فارسی") != null);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("en", setup.langCode);
        assertTrue(findText(focused(), "English") != null);
        // Each Next advances step by one, so steps 1 to 3 are checked; the fourth Next reaches the
        // download and seek page.
        for (int page = 1; page < 4; page++) {
            downToNextAndEnter();
            assertEquals(page, setup.step);
        }
        downToNextAndEnter();
        // CENTER selects the download option that has focus after the page opens, which is "ask".
        // DOWN, RIGHT and ENTER then select the 10 s seek option.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("ask", setup.downloadChoice);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_ENTER);
        assertEquals("10", setup.seekChoice);
        downToNextAndEnter();
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(10, main.getPrefs().getInt("player_seek_seconds", 0));
        assertEquals(4, main.getPrefs().getInt("quick_setup_version", 0));
    }
}
