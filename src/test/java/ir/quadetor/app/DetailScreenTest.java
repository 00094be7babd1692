/*
 * Robolectric tests for the detail page that opens from a home card. Each test gets a fresh
 * ReplacementServer and passes its URL to MainActivity before launch. setUp then waits until the
 * home page shows a clickable Orbit Nine card. Some tests click while holding the server object's
 * lock, so they can check the page before the detail reply lands. They then release the lock and
 * wait for the loaded text. The clickableWith and settle helpers are shared with other test
 * classes.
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

import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /**
     * Started anew in setUp and stopped in tearDown, so no state carries over between tests.
     */
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        // start returns the base URL, and it has to be set before launch so the activity's first
        // requests reach this stub.
        setBaseUrl(server.start());
        activity = launch();
        // Every test begins by clicking this card, so setUp waits until the card exists instead of
        // risking a null from clickableWith.
        waitFor(() -> "home".equals(activity.currentScreen) && clickableWith(activity.content, "مدار نه") != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // The innermost view with a click listener that shows the text: a card, a chip, a menu row.
    static View clickableWith(View view, String text) {
        // Children are searched before the view itself, so the deepest match wins. For a card
        // whose TextView child has no listener, the child fails the listener test and the card is
        // returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableWith(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // A view counts only if it has a listener and findText finds the text within it; otherwise
        // null goes back up to the parent's loop.
        return view.hasOnClickListeners() && findText(view, text) != null ? view : null;
    }

    private void settle() {
        // Moves the main looper's clock 400 ms ahead and runs every task due by then, so posted UI
        // work such as screen switches completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void openOrbitNine() throws Exception {
        clickableWith(activity.content, "مدار نه").performClick();
        // The English title shows up only once the detail reply has been applied.
        waitFor(() -> findText(activity.content, "Orbit Nine") != null);
    }

    @Test
    public void aCardOpensItsTitleAtOnceThenTheLoadedDetail() throws Exception {
        // While the server holds the reply, the page shows what the card knew.
        synchronized (server) {
            // The click happens while the lock is held, so everything up to the end of this block
            // sees the page built only from the card's data.
            clickableWith(activity.content, "مدار نه").performClick();
            settle();
            assertEquals("detail", activity.currentScreen);
            assertNotNull(findText(activity.content, "مدار نه"));
            // The loading placeholder is found by its tag while the detail is pending.
            assertNotNull(activity.content.findViewWithTag("bm_detail_loading"));
            assertNull(findText(activity.content, "Orbit Nine"));
        }
        // This quality line comes only from the loaded detail, so it shows that the reply arrived
        // after the lock was released.
        waitFor(() -> findText(activity.content, "1080p • دوبله • 2.1 GB") != null);
        assertNotNull(findText(activity.content, "Orbit Nine"));
        assertNotNull(findText(activity.content, "480p • سافت\u200cساب • 620 MB"));
        // Related: the titles that share a genre with it.
        assertNotNull(findText(activity.content, "سیگنال خاموش"));
        assertNotNull(findText(activity.content, "امدادگران کویر"));
        // Once the detail is applied, the placeholder is removed.
        assertNull(activity.content.findViewWithTag("bm_detail_loading"));
    }

    @Test
    public void theReplyForATitleAlreadyLeftIsDropped() throws Exception {
        // A one-element array, so the anonymous listener below can set it.
        boolean[] leftTitleShown = {false};
        synchronized (server) {
            clickableWith(activity.content, "مدار نه").performClick();
            settle();
            // The key is read right after the click, before any reply.
            assertEquals("orbit-nine", activity.currentDetailKey);
            // Going back and opening a second title while still holding the lock leaves both
            // detail requests pending.
            activity.onBackPressed();
            settle();
            clickableWith(activity.content, "ایستگاه شفق").performClick();
            settle();
            assertEquals("northern-lights-station", activity.currentDetailKey);
            // Any page shown from here on is checked for the title left.
            activity.content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    // The OR-assignment keeps the flag true once any added page has contained the
                    // left title.
                    leftTitleShown[0] |= findText(child, "Orbit Nine") != null;
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }
        waitFor(() -> findText(activity.content, "Northern Lights Station") != null);
        // Both replies have come by now; only the open title's was shown.
        Thread.sleep(300);
        // Runs any UI work posted by the late first reply, so a wrongly shown page would trip the
        // listener before the assert.
        settle();
        assertFalse(leftTitleShown[0]);
        assertNotNull(findText(activity.content, "Northern Lights Station"));
    }

    @Test
    public void longPressMenuTogglesTheFavouriteAndOpensTheDetails() throws Exception {
        // A long press opens a dialog menu, read back as the latest dialog.
        clickableWith(activity.content, "مدار نه").performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        View box = menu.getWindow().getDecorView();
        assertNotNull(findText(box, "پخش"));
        assertNotNull(findText(box, "اشتراک\u200cگذاری"));
        findText(box, "افزودن به علاقه\u200cمندی\u200cها").performClick();
        // Choosing the favourite entry also closes the menu.
        assertFalse(menu.isShowing());
        // Favourites are kept as a JSON array string under "favorites"; the "[]" default lets an
        // empty prefs file parse as zero items.
        JSONArray favorites = new JSONArray(activity.getPrefs().getString("favorites", "[]"));
        assertEquals(1, favorites.length());
        // The stored entry keeps the card's key and Persian title.
        assertEquals("106", favorites.getJSONObject(0).getString("_key"));
        assertEquals("مدار نه", favorites.getJSONObject(0).getString("title_fa"));

        clickableWith(activity.content, "مدار نه").performLongClick();
        // With the title already saved, the same menu now offers the remove label, and picking it
        // empties the array.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "حذف از علاقه\u200cمندی\u200cها").performClick();
        assertEquals(0, new JSONArray(activity.getPrefs().getString("favorites", "[]")).length());

        clickableWith(activity.content, "مدار نه").performLongClick();
        // The details entry opens the same detail screen that a normal click opens, keyed by
        // "106".
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "جزئیات").performClick();
        settle();
        assertEquals("detail", activity.currentScreen);
        assertEquals("106", activity.currentDetailKey);
    }

    // The host draws no frames, so the smooth scroll is stepped the way a drawn frame steps it.
    private int scrolledTo(ScrollView scroll) {
        // Lets the tab click's posted scroll start before the scroller is stepped.
        settle();
        scroll.computeScroll();
        return scroll.getScrollY();
    }

    @Test
    public void tabsSwitchBetweenTheStreamAndDownloadBlocksAndScrollToThem() throws Exception {
        openOrbitNine();
        settle();
        View stream = activity.content.findViewWithTag("bm_detail_stream");
        View downloads = activity.content.findViewWithTag("bm_detail_download");
        View tabs = activity.content.findViewWithTag("bm_detail_tabs");
        // The page's root is a ScrollView, and it is the first child of content.
        ScrollView scroll = (ScrollView) activity.content.getChildAt(0);
        assertEquals(View.VISIBLE, stream.getVisibility());
        assertEquals(View.GONE, downloads.getVisibility());
        // Starting at 0 makes the scroll caused by the tab click measurable.
        scroll.scrollTo(0, 0);

        activity.content.findViewWithTag("bm_detail_tab_download").performClick();
        // The page scrolls so the tab row sits 8 dp below the top. With tabs at 900 px and dp(8)
        // giving 16, the scroll ends at 884.
        assertEquals(tabs.getTop() - activity.dp(8), scrolledTo(scroll));
        assertEquals(View.GONE, stream.getVisibility());
        assertEquals(View.VISIBLE, downloads.getVisibility());
        // The download block holds its torrent row once it is visible.
        assertNotNull(findText(downloads, "تورنت"));

        // The scroll is reset again, so the stream tab must scroll by itself rather than already
        // being in place.
        scroll.scrollTo(0, 0);
        activity.content.findViewWithTag("bm_detail_tab_stream").performClick();
        assertEquals(tabs.getTop() - activity.dp(8), scrolledTo(scroll));
        assertEquals(View.VISIBLE, stream.getVisibility());
        assertEquals(View.GONE, downloads.getVisibility());
    }

    @Test
    public void aCastMemberOpensTheActorPage() throws Exception {
        openOrbitNine();
        // Cast names come from the loaded detail, so openOrbitNine has to finish first.
        clickableWith(activity.content, "Sara Vale").performClick();
        settle();
        assertEquals("actor", activity.currentScreen);
        // The actor page loads its own data, which lists a title seen in the earlier related
        // section.
        waitFor(() -> findText(activity.content, "سیگنال خاموش") != null);
    }
}
