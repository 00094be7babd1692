/*
 * Robolectric tests for the series download sheet: filtering episode links by quality and
 * release-type chips, copying the chosen links to the clipboard, and handing a single link to an
 * outside app through intents. setUp starts the stub catalogue server, points the app at it,
 * launches MainActivity and waits for its boot flag before any test touches the UI, and tearDown
 * stops the server. openSheet feeds the hand-made series built in setUp to the selector, while the
 * first test walks the real screens and uses the links the server serves. Each outcome is read
 * back from the clipboard, the latest toast or the recorded started intent.
 */
package ir.quadetor.app;

import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;

import app.ui.ActionClickListener3;
import app.ui.ActionTask3;
import app.ui.ValueHolder;
import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkFiltersTest {
    /**
     * Prefix of every hand-made link URL; the intent assertions compare against the same prefix,
     * so both must be built from it.
     */
    private static final String BASE = "https://dl.example.com/salt/";
    private ReplacementServer server;
    private MainActivity activity;
    /**
     * A copy of the fifth catalogue title, rebuilt in each setUp from the title's JSON text, so
     * changing its downloads never changes the server's catalogue.
     */
    private JSONObject series;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        waitFor(() -> activity.bootFinished);
        // "نمک و سنگ" with two qualities and two release types; 720p has no subtitled copy.
        series = new JSONObject(server.catalogue().getJSONArray("titles").getJSONObject(4).toString());
        // These four entries replace the title's downloads, so openSheet offers only 1080p and
        // 720p and two release types; the 720p link exists only dubbed, which makes 720p plus
        // subtitled match nothing.
        series.put("downloads", new JSONArray()
                .put(link(1, "1080p", "دوبله", "S01E01.1080p.dub.mkv"))
                .put(link(1, "720p", "دوبله", "S01E01.720p.dub.mkv"))
                .put(link(2, "1080p", "دوبله", "S01E02.1080p.dub.mkv"))
                .put(link(2, "1080p", "زیرنویس", "S01E02.1080p.sub.mkv")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one download entry in the shape getDownloadLinks reads; display_label joins quality
     * and type with a bullet, e.g. link(2, "1080p", ...) gives episode 2 with BASE plus the file
     * name as its url.
     */
    private static JSONObject link(int episode, String quality, String typeFa, String file) throws Exception {
        return new JSONObject().put("title", "نمک و سنگ").put("season", 1).put("episode", episode).put("quality", quality)
                .put("type_fa", typeFa).put("display_label", quality + " • " + typeFa).put("url", BASE + file);
    }

    // The row above the link list of a series opens the quality/release sheet.
    private View openSheet() {
        // The result is copied into an ArrayList because createSeriesSelector takes that type.
        ArrayList<JSONObject> links = new ArrayList<>(activity.getDownloadLinks(series));
        activity.createSeriesSelector(series, links).performClick();
        // The sheet opens as a dialog, so its views are searched from the latest dialog's decor
        // view rather than from the activity content.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private String clipboardText() {
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Expects a primary clip with at least one text item already set.
        return clip.getItemAt(0).getText().toString();
    }

    @Test
    public void chipsFilterTheEpisodeLinksAndCopyTheChosenOnes() throws Exception {
        // Salt and Stone from its home card, then the page's Download, then the series row.
        waitFor(() -> DetailScreenTest.clickableWith(activity.content, "نمک و سنگ") != null);
        DetailScreenTest.clickableWith(activity.content, "نمک و سنگ").performClick();
        waitFor(() -> findText(activity.content, "Salt and Stone") != null);
        DetailScreenTest.clickableWith(activity.content, "دانلود").performClick();
        // Lets the download dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The all-episodes copy entry opens the filter sheet as a newer dialog, which the next
        // line fetches.
        DetailScreenTest.clickableWith(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "کپی لینک همه قسمت\u200cها").performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With no chip picked, all 16 links served for this title count; 1080p halves that to 8,
        // and the dubbed type halves it again to 4.
        assertNotNull(findText(sheet, "۱۶ لینک انتخاب شده"));
        findText(sheet, "1080p").performClick();
        assertNotNull(findText(sheet, "۸ لینک انتخاب شده"));
        findText(sheet, "دوبله").performClick();
        assertNotNull(findText(sheet, "۴ لینک انتخاب شده"));
        ((View) findText(sheet, "کپی لینک").getParent()).performClick();
        // The stub server serves each link under its media path with a query tag, so the expected
        // prefix is made by replacing /api in the API base with that path.
        String media = server.baseUrl().replace("/api", "/media/video/sample-hd.mp4?v=");
        // The copied text is the title line, then one link per line in season and episode order,
        // with no trailing newline.
        assertEquals("نمک و سنگ\n" + media + "s01e01-1080p-dub\n" + media + "s01e02-1080p-dub\n" + media + "s02e01-1080p-dub\n"
                + media + "s02e02-1080p-dub", clipboardText());
        assertEquals("۴ لینک کپی شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptySelectionCopiesNothing() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "earlier"));
        View sheet = openSheet();
        findText(sheet, "720p").performClick();
        findText(sheet, "زیرنویس").performClick();
        assertNotNull(findText(sheet, "۰ لینک انتخاب شده"));
        ((View) findText(sheet, "کپی لینک").getParent()).performClick();
        assertEquals("earlier", clipboardText());
        assertEquals("لینکی با این انتخاب پیدا نشد", ShadowToast.getTextOfLatestToast());
    }

    // The ADM choice of the download sheet closes the sheet and hands the link to ADM.
    private void openInAdm(String url) {
        // An empty dialog, shown and held in a ValueHolder, is the sheet the button's task has to
        // dismiss.
        AlertDialog sheet = new AlertDialog.Builder(activity).create();
        sheet.show();
        ValueHolder<AlertDialog> holder = new ValueHolder<>();
        holder.value = sheet;
        // The button from createButton runs the task when clicked; the next line checks that the
        // held dialog was dismissed.
        activity.createButton("ADM", new ActionTask3(holder, activity, url, 5), false).performClick();
        assertFalse(sheet.isShowing());
    }

    // A link row's torrent action: the row shrinks, springs back and hands the link on.
    private void exportTorrent(String url) throws Exception {
        LinearLayout row = new LinearLayout(activity);
        // The listener wraps the task together with the row; the 300 ms idle after the click lets
        // the row's animation run out so the intent or toast can be inspected.
        row.setOnClickListener(new ActionClickListener3(row, new ActionTask3(activity, series, new JSONObject().put("url", url)), 4));
        row.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void admOpensTheLinkWhenItIsInstalled() {
        PackageInfo adm = new PackageInfo();
        adm.packageName = "com.dv.adm";
        // Registers the package so the intent aimed at it resolves.
        shadowOf(activity.getPackageManager()).installPackage(adm);
        openInAdm(BASE + "S01E01.1080p.dub.mkv");
        // getNextStartedActivity returns the recorded intent and removes it from the queue.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("com.dv.adm", opened.getPackage());
        assertEquals(BASE + "S01E01.1080p.dub.mkv", opened.getDataString());
    }

    @Test
    public void aTorrentLinkGoesToTheTorrentChooser() throws Exception {
        exportTorrent(BASE + "season1.torrent");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual VIEW intent in EXTRA_INTENT.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(BASE + "season1.torrent", view.getDataString());
        // The torrent MIME type must be set on the VIEW intent for it to pass.
        assertEquals("application/x-bittorrent", view.getType());
    }

    @Test
    public void aLinkWithNoHandlerIsReportedUnavailable() throws Exception {
        // The same torrent action given an .mkv file ends in the unavailable toast instead of a
        // chooser.
        exportTorrent(BASE + "S01E01.1080p.dub.mkv");
        assertEquals("لینک در دسترس نیست", ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts so the second assertion can't be met by the first toast.
        ShadowToast.reset();
        // With checkActivities(true), Robolectric makes startActivity throw
        // ActivityNotFoundException when nothing resolves the intent; no package is installed
        // here, so the button path must report the link as unavailable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openInAdm(BASE + "S01E01.1080p.dub.mkv");
        assertEquals("لینک در دسترس نیست", ShadowToast.getTextOfLatestToast());
    }
}
