/*
 * Robolectric tests for the list screens reached from the categories menu: a paged top list,
 * genres per archive, and a series category with a load-more entry. setUp only starts the stub
 * server and points the app at it, so each test first appends titles to the served catalogue with
 * addTitles and only then calls start, which launches the activity and waits for boot; that way
 * the extra titles are served from the first request on. click and the drawer helper idle the main
 * looper after each click, so the next screen is built before it is searched.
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

import android.os.Looper;
import android.view.View;

import java.time.Duration;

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
public class ListScreensTest {
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Kept apart from setUp so a test can change the catalogue before the activity loads it.
     */
    private void start() throws Exception {
        activity = launch();
        waitFor(() -> activity.bootFinished);
    }

    /**
     * Appends count titles to the live catalogue array with the same year, rating, archive and
     * single genre; ids join type, archive and index, so addTitles(14, "movie", ..., 1, ...) adds
     * movie1-1 to movie1-14, titled Added 1 to Added 14.
     */
    private void addTitles(int count, String type, String titleFa, int year, String rating, int archive, String genre) throws Exception {
        JSONArray titles = server.catalogue().getJSONArray("titles");
        for (int i = 1; i <= count; i++) {
            titles.put(new JSONObject().put("id", type + archive + "-" + i).put("type", type).put("archive", archive).put("year", year)
                    .put("imdb_rating", rating).put("title", "Added " + i).put("title_fa", titleFa + " " + i).put("genres", new JSONArray().put(genre)));
        }
    }

    private void click(String text) {
        findText(activity.content, text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void openCategoriesFromTheDrawer() {
        findByDescription(activity.root, "منو").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A drawer row takes the click, not its label.
        ((View) findText(activity.getWindow().getDecorView(), "دسته\u200cبندی\u200cها").getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Confirms the categories screen is showing before the test clicks its entries.
        assertEquals("categories", activity.currentScreen);
    }

    @Test
    public void topListShowsThePagePicked() throws Exception {
        // 14 movies rated above the rest fill page 1 with the 10 best stored ones; the lowest goes to page 2.
        addTitles(14, "movie", "فیلم برتر", 2020, "9.0", 1, "درام");
        start();
        openCategoriesFromTheDrawer();
        click("۲۵۰ فیلم برتر IMDb");
        waitFor(() -> findText(activity.content, "مدار نه") != null);
        assertNull(findText(activity.content, "بازار زمستان"));
        assertNull(findText(activity.content, "نمک و سنگ"));
        // Page buttons are found by their digit label; page 2 brings the lower-rated stored title
        // and drops the one seen on page 1.
        click("۲");
        waitFor(() -> findText(activity.content, "بازار زمستان") != null);
        assertNull(findText(activity.content, "مدار نه"));
    }

    @Test
    public void genresShowForTheArchiveChosen() throws Exception {
        // Its genre belongs only to archive 2, so it must be missing from the first genre list and
        // appear only after switching archive.
        addTitles(1, "movie", "دریای ژرف", 2022, "7.0", 2, "مستند");
        start();
        findByDescription(activity.root, "منوی سریع").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Same categories screen as the drawer gives, reached here through the quick-menu dialog.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "دسته\u200cبندی\u200cها").performClick();
        waitFor(() -> findText(activity.content, "ژانرها") != null);
        click("ژانرها");
        waitFor(() -> findText(activity.content, "آرشیو ۲") != null);
        assertNotNull(findText(activity.content, "درام"));
        assertNull(findText(activity.content, "مستند"));
        click("آرشیو ۲");
        waitFor(() -> findText(activity.content, "مستند") != null);
        assertNull(findText(activity.content, "درام"));
        // Picking an archive both stores it in preferences under genre_archive and sets it on the
        // activity.
        assertEquals(2, activity.getPrefs().getInt("genre_archive", 0));
        assertEquals(2, activity.currentArchive);
    }

    @Test
    public void seriesCategoryShowsItsTitlesAndMore() throws Exception {
        // 20 newer series fill page 1 with the 4 newest stored ones; the 3 oldest come with "more".
        addTitles(20, "series", "سریال تازه", 2030, "7.0", 1, "درام");
        start();
        openCategoriesFromTheDrawer();
        click("سریال\u200cها");
        waitFor(() -> findText(activity.content, "نمک و سنگ") != null);
        assertNull(findText(activity.content, "روزهای رودخانه"));
        assertNull(findText(activity.content, "مدار نه"));
        // Loads the rest of the category, so the older stored series appear on the same screen.
        click("مشاهده بیشتر");
        waitFor(() -> findText(activity.content, "روزهای رودخانه") != null);
        // Titles shown before the load-more click stay on screen.
        assertNotNull(findText(activity.content, "نمک و سنگ"));
    }
}
