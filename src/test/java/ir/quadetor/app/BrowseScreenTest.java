/*
 * Checks the browse grid's paging against a local ReplacementServer whose catalogue the tests
 * extend in place. Each scroll to the bottom asks for another page of 24 cards; the filter dialog
 * replaces the grid with page one of the filtered results, and paging stops after page 20. grid,
 * find and scrollToEnd work on MainActivity's content view depth-first, and the waits poll until
 * the expected card count shows.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityShellTest.findByDescription;
import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ScrollView;

import java.time.Duration;
import java.util.function.Predicate;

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
public class BrowseScreenTest {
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

    // Older than every stored title, so they follow them in the newest-first browse order.
    private void addTitles(int count) throws Exception {
        // Appends to the catalogue object the server answers from, so the new titles are served
        // without a restart.
        JSONArray titles = server.catalogue().getJSONArray("titles");
        for (int i = 1; i <= count; i++) {
            titles.put(new JSONObject().put("id", "x" + i).put("title", "Extra " + i).put("type", "movie").put("year", 1990));
        }
    }

    private GridLayout grid() {
        // The first GridLayout found depth-first in the content view, or null before the grid
        // exists.
        return (GridLayout) find(activity.content, v -> v instanceof GridLayout);
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void scrollToEnd() {
        ScrollView scroll = (ScrollView) activity.content.getChildAt(0);
        // Scrolls by the content's full height to reach the bottom, then runs one 16 ms frame so
        // the scroll is handled.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void bottomBarBrowseScrollsToMoreTitlesAndTheFilterReloadsPageOne() throws Exception {
        addTitles(40);
        ((View) findText(activity.root, "مرور").getParent()).performClick();
        // At least 24 cards, one full page, before the first assertion.
        waitFor(() -> "browse".equals(activity.currentScreen) && grid() != null && grid().getChildCount() >= 24);
        assertNotNull(findText(grid(), "بندر آرام"));
        int shown = grid().getChildCount();
        scrollToEnd();
        // Reaching the end must load more than the page already counted.
        waitFor(() -> grid().getChildCount() > shown);

        // The filter is opened only once the search options have loaded.
        waitFor(() -> activity.searchOptions != null);
        findText(activity.content, "فیلتر").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        findText(dialog, "کمدی").performClick();
        ((EditText) find(dialog, v -> v instanceof EditText && "از سال".contentEquals(((EditText) v).getHint()))).setText("2020");
        findText(dialog, "اعمال").performClick();
        // A genre and a from-year of 2020 narrow the results to exactly 3 titles.
        waitFor(() -> grid().getChildCount() == 3);
        assertNotNull(findText(grid(), "دو اتاق کوچک"));
        assertNull(findText(grid(), "بازار زمستان"));
    }

    @Test
    public void browseStopsAfterPageTwenty() throws Exception {
        // 18 stored titles and 463 more: 20 full pages of 24, and "Extra 463" alone on page 21.
        addTitles(463);
        findByDescription(activity.root, "منوی سریع").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Dialog menu = ShadowDialog.getLatestDialog();
        findText(menu.getWindow().getDecorView(), "مرور").performClick();
        waitFor(() -> grid() != null && grid().getChildCount() >= 24);
        for (int page = 2; page <= 20; page++) {
            // Page n is complete when 24 × n cards are shown, 480 at page 20.
            int cards = 24 * page;
            scrollToEnd();
            // Short steps: a frame lays out hundreds of cards here.
            for (int i = 0; i < 500 && grid().getChildCount() < cards; i++) {
                Thread.sleep(5);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
        }
        // Five more scrolls with 50 ms pauses give any page 21 request time to start before the
        // final idle.
        for (int i = 0; i < 5; i++) {
            scrollToEnd();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // 480 = 20 × 24: the 18 stored titles plus Extra 1 to Extra 462, so Extra 462 is the last
        // card and Extra 463 never appears.
        assertEquals(480, grid().getChildCount());
        assertNotNull(findText(grid(), "Extra 462"));
        assertNull(findText(grid(), "Extra 463"));
    }
}
