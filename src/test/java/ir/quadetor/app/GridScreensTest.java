/*
 * Tests the grid-style screens of MainActivity against the stub server: a section's see-all grid
 * with paging, a failing grid page and its retry, a collection opened from the drawer, the box
 * office screen, and an actor page. Every test launches the activity after the server starts and
 * waits for boot to finish. Several tests edit the server's catalogue JSON in place, either adding
 * titles or removing a section or collection so that its request fails, and restore it before
 * tapping retry. gridOf climbs from a card's title to its GridLayout so that child counts are card
 * counts.
 */
package ir.quadetor.app;

import static ir.quadetor.app.DetailScreenTest.clickableWith;
import static ir.quadetor.app.MainActivityShellTest.findByDescription;
import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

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
public class GridScreensTest {
    /**
     * Stub server whose catalogue the tests edit in place while the app is running.
     */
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

    // The footer of the first home row, "new", once its cards are in.
    private TextView seeAll() throws Exception {
        // Besides finding the text, the footer row (its parent) must be VISIBLE, so the click
        // never lands on a hidden view.
        waitFor(() -> findText(activity.content, "مشاهده بیشتر") != null
                && ((View) findText(activity.content, "مشاهده بیشتر").getParent()).getVisibility() == View.VISIBLE);
        return findText(activity.content, "مشاهده بیشتر");
    }

    private void openDrawerItem(String label) {
        findByDescription(activity.root, "منو").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View drawer = activity.getWindow().getDecorView().findViewWithTag("bm_fast_drawer");
        ((View) findText(drawer, label).getParent()).performClick();
        // Idling after the row click lets the drawer close and the chosen screen start loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static GridLayout gridOf(TextView cardTitle) {
        // The title's parent is the card and the card's parent is the grid.
        return (GridLayout) cardTitle.getParent().getParent();
    }

    @Test
    public void seeAllOpensTheSectionGridAndMoreLoadsTheNextPage() throws Exception {
        // 12 more titles make "new" 26 long: a full first page of 24, then 2.
        JSONArray titles = server.catalogue().getJSONArray("titles");
        JSONArray ids = server.catalogue().getJSONArray("sections").getJSONObject(0).getJSONArray("ids");
        for (int i = 1; i <= 12; i++) {
            // Copies the first title under a new id, e.g. i = 10 gives id "910" and its title
            // ending in 10. 14 originals plus 12 extras make 26, so a first page of 24 ends at
            // extra 10 and extra 11 is absent.
            titles.put(new JSONObject(titles.getJSONObject(0).toString()).put("id", "9" + i).put("slug", "extra-" + i).put("title_fa", "اضافه " + i));
            ids.put("9" + i);
        }
        seeAll().performClick();
        waitFor(() -> "grid".equals(activity.currentScreen) && findText(activity.content, "اضافه 10") != null);
        assertNull(findText(activity.content, "اضافه 11"));
        // The footer loads page two into the same grid, which then holds all 26 cards.
        findText(activity.content, "مشاهده بیشتر").performClick();
        waitFor(() -> findText(activity.content, "اضافه 12") != null);
        assertEquals(26, gridOf(findText(activity.content, "اضافه 12")).getChildCount());
    }

    @Test
    public void aFailedGridPageShowsTheErrorAndItsRetryLoadsIt() throws Exception {
        // The footer is fetched first, while the home row still has its section. Removing the
        // section afterwards makes only the grid request fail.
        TextView seeAll = seeAll();
        JSONArray sections = server.catalogue().getJSONArray("sections");
        JSONObject fresh = sections.getJSONObject(0);
        sections.remove(0);
        seeAll.performClick();
        waitFor(() -> findText(activity.content, "تلاش دوباره") != null);
        assertNotNull(findText(activity.content, "خطا در دریافت اطلاعات"));
        // The section goes back at the end of the array, not at index 0.
        sections.put(fresh);
        findText(activity.content, "تلاش دوباره").performClick();
        waitFor(() -> findText(activity.content, "ماه مسی") != null);
        assertNull(findText(activity.content, "خطا در دریافت اطلاعات"));
        // 14 cards, the section's original ids, all fitting on one page.
        assertEquals(14, gridOf(findText(activity.content, "ماه مسی")).getChildCount());
    }

    @Test
    public void drawerCollectionOpensItsGridAndRetriesAFailedPage() throws Exception {
        openDrawerItem("کالکشن\u200cها");
        // The collection's label carries its title count of 5, which the grid below must match.
        String family = "شب خانوادگی · ۵ عنوان";
        waitFor(() -> findText(activity.content, family) != null);
        JSONArray collections = server.catalogue().getJSONArray("collections");
        JSONObject stored = collections.getJSONObject(0);
        // Removing the stored collection makes the next collection request fail until it is put
        // back.
        collections.remove(0);
        findText(activity.content, family).performClick();
        waitFor(() -> findText(activity.content, "تلاش مجدد") != null);
        assertNotNull(findText(activity.content, "خطا در دریافت کالکشن"));
        collections.put(stored);
        findText(activity.content, "تلاش مجدد").performClick();
        waitFor(() -> findText(activity.content, "بازار زمستان") != null);
        assertNull(findText(activity.content, "خطا در دریافت کالکشن"));
        assertEquals(5, gridOf(findText(activity.content, "بازار زمستان")).getChildCount());
    }

    @Test
    public void drawerBoxOfficeShowsRankedRowsAndTheLeaderStats() throws Exception {
        openDrawerItem("باکس آفیس");
        // "#5" is the rank label of the fifth row, so all ranked rows are in.
        waitFor(() -> findText(activity.content, "#5") != null);
        assertEquals("boxoffice", activity.currentScreen);
        // The stats row: the leader, its weekend and the weekend total of the five rows.
        assertNotNull(findText(activity.content, "مدار نه"));
        assertNotNull(findText(activity.content, "$48.2M"));
        assertNotNull(findText(activity.content, "$110.1M"));
        assertNotNull(findText(activity.content, "فروش آخر هفته: $48.2M"));
        assertNotNull(findText(activity.content, "فروش کل: $131.5M   •   3 هفته اکران"));
        // A row opens its title by the IMDb code that the chart sends.
        clickableWith(activity.content, "فروش کل: $131.5M   •   3 هفته اکران").performClick();
        waitFor(() -> "detail".equals(activity.currentScreen) && findText(activity.content, "Orbit Nine") != null);
    }

    @Test
    public void actorPageShowsTheNameAndACardGridOfTheirTitles() throws Exception {
        // Called directly with a name-only object; the screen fetches the actor's titles itself.
        activity.showActor("Sara Vale", new JSONObject().put("name", "Sara Vale"));
        waitFor(() -> findText(activity.content, "3 عنوان پیدا شد") != null);
        assertEquals("actor", activity.currentScreen);
        assertNotNull(findText(activity.content, "Sara Vale"));
        GridLayout grid = gridOf(findText(activity.content, "سیگنال خاموش"));
        assertEquals(3, grid.getChildCount());
        // The grid holds the three found titles in three columns.
        assertEquals(3, grid.getColumnCount());
    }
}
