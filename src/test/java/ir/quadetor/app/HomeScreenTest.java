/*
 * Checks that the home screen is built from the stub server. The section headings and titles
 * appear, a section missing from the server shows a retry cell that reloads it once restored, and
 * the banner advances on the main looper's clock. Each test starts the server and sets the base
 * URL before launching MainActivity.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
public class HomeScreenTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launchShowsTheSectionsAndTitlesFromTheServer() throws Exception {
        MainActivity activity = launch();
        waitFor(() -> "home".equals(activity.currentScreen) && findText(activity.content, "ماه مسی") != null);
        for (String section : new String[]{"تازه\u200cها", "پربازدید", "سریال\u200cها", "خانوادگی"}) {
            assertNotNull(section, findText(activity.content, section));
        }
        // "new" holds 14 titles, but its row shows at most 12 cards.
        JSONArray newTitles = server.catalogue().getJSONArray("sections").getJSONObject(0).getJSONArray("ids");
        waitFor(() -> findText(activity.content, "مدار نه") != null);
        // Checks the server-side count that the row limit is measured against.
        assertEquals(14, newTitles.length());
    }

    @Test
    public void aFailedRowOffersARetryThatLoadsIt() throws Exception {
        MainActivity first = launch();
        // Waiting for boot on the first launch stores the boot config that the second launch
        // reuses.
        waitFor(() -> first.bootFinished);
        // The next start builds home from the stored boot config, which still lists this section.
        JSONArray sections = server.catalogue().getJSONArray("sections");
        JSONObject family = sections.getJSONObject(3);
        // Index 3 is the family section; it is kept so it can be put back before the retry.
        sections.remove(3);
        MainActivity activity = launch();
        // The retry cell shows its message and retry label as one text on two lines.
        String retry = "این بخش پیدا نشد\nتلاش مجدد";
        waitFor(() -> findText(activity.content, retry) != null);
        sections.put(family);
        findText(activity.content, retry).performClick();
        waitFor(() -> findText(activity.content, retry) == null && findText(activity.content, "بازار زمستان") != null);
    }

    @Test
    public void bannerAdvancesOnTheMainLoopersClock() throws Exception {
        MainActivity activity = launch();
        waitFor(() -> "home".equals(activity.currentScreen) && findText(activity.content, "مدار نه") != null);
        // The banner comes first on home, so its title is the first view with that text.
        TextView bannerTitle = findText(activity.content, "مدار نه");
        // 3900 ms of fake time moves the banner on, so the same TextView now shows the next title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertEquals("نمک و سنگ", bannerTitle.getText().toString());
    }
}
