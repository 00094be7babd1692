/*
 * Exercises the search screen against the local catalogue server. The tests reach it from the
 * drawer or the main layout and find the query box and result grid by walking the view tree.
 * Typing waits for a pause, while Enter and type chips search at once. Results come in pages with
 * a pager, an emptied box sends no request, and a reply to a replaced query is dropped. Background
 * replies are awaited with real sleeps mixed with looper time.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ScrollView;

import java.time.Duration;

import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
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

    private void settle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first, checking the view itself before its children; returns the first match, or null
     * if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void pressEnter(EditText input) {
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * isShown also needs every ancestor to be visible, so text in a hidden section does not count.
     */
    private boolean shows(String text) {
        View view = findText(activity.content, text);
        return view != null && view.isShown();
    }

    @Test
    public void typingSearchesAfterThePauseEnterAtOnceAndPagesEndInThePager() throws Exception {
        // Adds 80 titles named "Paging Title n". The counts below, 72 and then 8, show that all 80
        // match the query.
        for (int i = 1; i <= 80; i++) {
            server.catalogue().getJSONArray("titles").put(new JSONObject().put("id", "p" + i).put("title", "Paging Title " + i)
                    .put("title_fa", "عنوان " + i).put("type", "movie").put("year", 2000));
        }
        findByDescription(activity.root, "منو").performClick();
        settle(400);
        ((View) findText(activity.getWindow().getDecorView(), "جستجو").getParent()).performClick();
        settle(400);
        assertEquals("search", activity.currentScreen);
        EditText input = find(activity.content, EditText.class);
        GridLayout grid = find(activity.content, GridLayout.class);

        input.setText("harbor");
        settle(300);
        // After 300 ms of looper time nothing has been sent yet, because typing waits for a pause
        // longer than that.
        assertEquals(0, grid.getChildCount());
        waitFor(() -> shows("بندر آرام"));
        assertEquals(1, grid.getChildCount());

        // Enter sends at once: the loading row shows before the clock moves.
        input.setText("paging");
        pressEnter(input);
        assertTrue(shows("در حال بارگذاری…"));
        // The screen's first child is the scroll view around the result grid.
        ScrollView scroll = (ScrollView) activity.content.getChildAt(0);
        waitFor(() -> {
            // Scrolling to the bottom on every poll lets further pages come in until the pager row
            // appears.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            return shows("بعدی");
        });
        // 72 cards is three pages of 24, which the pager labels as pages 1 to 3.
        assertEquals(72, grid.getChildCount());
        assertTrue(shows("صفحه\u200cهای ۱ تا ۳"));
        findText(activity.content, "بعدی").performClick();
        waitFor(() -> shows("عنوان 80"));
        // Page 4 alone holds the last 8 of the 80 (80 − 72).
        assertEquals(8, grid.getChildCount());
        assertTrue(shows("صفحه ۴"));
        findText(activity.content, "قبلی").performClick();
        // Going back shows page 3 alone, so the grid drops to one page of 24.
        waitFor(() -> shows("عنوان 72") && grid.getChildCount() == 24);
        assertTrue(shows("صفحه ۳"));

        // An emptied box sends nothing (with the server gone a request would show an error) and shows nothing.
        server.stop();
        findByDescription(activity.content, "پاک کردن").performClick();
        // Real sleeps let background threads run, and each round also moves the looper 40 ms. That
        // is 800 ms of looper time, long enough for any delayed search to fire.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            settle(40);
        }
        assertEquals(0, grid.getChildCount());
        assertTrue(shows("نام فیلم یا سریال را بنویسید"));
        assertNull(findText(activity.content, activity.getLoadErrorText()));
    }

    @Test
    public void aReplyToAnOlderQueryIsDropped() throws Exception {
        ((View) findText(activity.root, "جستجو").getParent()).performClick();
        settle(400);
        EditText input = find(activity.content, EditText.class);
        GridLayout grid = find(activity.content, GridLayout.class);
        input.setText("harbor");
        pressEnter(input);
        input.setText("moon");
        pressEnter(input);
        waitFor(() -> shows("ماه مسی"));
        // Both replies are in by now; the one for "harbor" found its query replaced and left nothing.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            settle(20);
        }
        assertNull(findText(activity.content, "بندر آرام"));
        assertEquals(1, grid.getChildCount());
        assertNotNull(findText(activity.content, "۱"));

        // A type chip searches again at once within that type (three of the six dramas are series).
        input.setText("درام");
        findText(activity.content, "سریال").performClick();
        waitFor(() -> grid.getChildCount() == 3 && shows("نمک و سنگ"));
    }
}
