/*
 * Robolectric tests for the activity's shell around its screens: the side drawer, the quick menu,
 * the bottom bar hiding and showing on scroll, and focus rings on the bar buttons. Each test runs
 * against the stub catalogue server and waits for boot first; settle idles the main looper 400 ms
 * after an action so animations and posted work finish before any assertion. findByDescription is
 * also used by ListScreensTest to find icon buttons, which have no text to search for.
 */
package ir.quadetor.app;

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

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.time.Duration;

import app.ui.ScrollRowView;
import app.ui.ShimmerDrawable;
import ir.quadetor.stub.ReplacementServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityShellTest {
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

    private View drawer() {
        // Searches the whole window's decor view by tag, so it returns null once the drawer has
        // been removed.
        return activity.getWindow().getDecorView().findViewWithTag("bm_fast_drawer");
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void drawerShowsTheGuestAndClosesOnAnOutsideTap() {
        View menu = findByDescription(activity.root, "منو");
        menu.performClick();
        settle();
        View drawer = drawer();
        assertNotNull(drawer);
        assertNotNull(findText(drawer, "کاربر مهمان"));
        assertNotNull(findText(drawer, "ورود / ثبت\u200cنام"));
        // A click on the drawer's own root counts as the outside tap that closes it.
        drawer.performClick();
        settle();
        assertNull(drawer());
        // The drawer is also detached from its parent, not just hidden.
        assertNull(drawer.getParent());
    }

    @Test
    public void backClosesTheDrawer() {
        findByDescription(activity.root, "منو").performClick();
        settle();
        assertTrue(activity.isFastDrawerShowing());
        // With the drawer open, back only closes it; the activity isn't finishing afterwards.
        activity.onBackPressed();
        settle();
        assertFalse(activity.isFastDrawerShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void quickMenuEntryOpensItsScreen() {
        // Set to another value so that reaching home is shown to come from the menu click and not
        // from launch.
        activity.currentScreen = "elsewhere";
        findByDescription(activity.root, "منوی سریع").performClick();
        settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        findText(menu.getWindow().getDecorView(), "خانه").performClick();
        settle();
        assertFalse(menu.isShowing());
        assertEquals("home", activity.currentScreen);
    }

    @Test
    public void bottomBarHidesOnScrollDownAndReturnsOnScrollUp() throws Exception {
        // A row that ends loading scrolls to its start, which here (not in touch mode) also takes
        // the focus and scrolls the page to it; so the page is scrolled once every row has loaded.
        waitFor(() -> findText(activity.content, "بازار زمستان") != null && !loading(activity.content));
        ScrollView scroll = (ScrollView) activity.content.getChildAt(0);
        // Starts from the top so the next scroll is a plain downward move.
        scroll.scrollTo(0, 0);
        settle();
        // Scrolling down to 300 dp hides the bar; moving back up to 200 dp is an upward scroll,
        // which shows it again with its translation back at 0.
        scroll.scrollTo(0, activity.dp(300));
        settle();
        assertEquals(View.GONE, activity.bottomNav.getVisibility());
        scroll.scrollTo(0, activity.dp(200));
        settle();
        assertEquals(View.VISIBLE, activity.bottomNav.getVisibility());
        assertEquals(0.0f, activity.bottomNav.getTranslationY(), 0);
    }

    @Test
    public void topBarAndBottomBarButtonsShowTheFocusRingOnDpadFocus() {
        // The bottom bar's second child serves as a sample item.
        View bottomItem = ((android.view.ViewGroup) activity.bottomNav).getChildAt(1);
        for (View button : new View[]{findByDescription(activity.root, "منو"), findByDescription(activity.root, "منوی سریع"), bottomItem}) {
            // Lets requestFocus succeed whether or not the window is in touch mode; the focus ring
            // then appears as a LayerDrawable foreground.
            button.setFocusableInTouchMode(true);
            assertTrue(button.requestFocus());
            assertTrue(button.getForeground() instanceof android.graphics.drawable.LayerDrawable);
        }
    }

    // A row still loading: its placeholder cards shimmer, or it has no cards yet.
    private static boolean loading(View view) {
        // A view counts as loading if its background is a shimmer, or if it is a row with no
        // children yet.
        if (view.getBackground() instanceof ShimmerDrawable || view instanceof ScrollRowView && ((ScrollRowView) view).getChildCount() == 0) {
            return true;
        }
        // Recurses depth-first through groups; the loop condition skips children for views that
        // aren't groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (loading(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    static View findByDescription(View view, String description) {
        // String.valueOf turns a missing description into the text null, so the comparison never
        // throws.
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        // Depth-first search that returns the first match in child order, or null when nothing
        // matches.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByDescription(group.getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
