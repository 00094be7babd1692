/*
 * Covers the comments block on the Orbit Nine detail page against a local ReplacementServer. seed
 * posts comments through ApiClient under a fresh account and then clears the session, and signIn
 * stores a real server token, so each test starts as a guest or as a chosen user. The helpers find
 * the block and its cards by tag, count cards, and press the composer's send control. The tests
 * cover paging, the average rating, retry after a failure, the config switch, replies with a
 * sticker, rating and spoiler flag, guest and length refusals, voting, reporting, editing,
 * deleting and the sticker picker.
 */
package ir.quadetor.app;

import static ir.quadetor.app.DetailScreenTest.clickableWith;
import static ir.quadetor.app.MainActivityShellTest.findByDescription;
import static ir.quadetor.app.MainActivityStartTest.findText;
import static ir.quadetor.app.MainActivityStartTest.launch;
import static ir.quadetor.app.MainActivityStartTest.setBaseUrl;
import static ir.quadetor.app.MainActivityStartTest.waitFor;
import static ir.quadetor.app.WatchPartyTest.findInput;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import app.ui.Session;
import ir.quadetor.stub.ReplacementServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private ReplacementServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new ReplacementServer(ReplacementServer.DATA_FILE);
        setBaseUrl(server.start());
        activity = launch();
        // Boot is done once the home screen shows the Orbit Nine card; the activity started during
        // boot is then popped.
        waitFor(() -> "home".equals(activity.currentScreen) && clickableWith(activity.content, "مدار نه") != null);
        shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(String name) throws Exception {
        String token = server.createUser(name, name + "@example.com", "secret-pass");
        // The token is real, so authenticated calls succeed; the user info holds only the
        // username.
        Session.saveSession(activity, token, new JSONObject().put("username", name), null);
    }

    // Comments on Orbit Nine as `name` would post them from another phone.
    private void seed(String name, int count) throws Exception {
        signIn(name);
        JSONArray titles = server.catalogue().getJSONArray("titles");
        JSONObject orbit = null;
        // Finds the title with id 106 in the server's own catalogue to build the item payload from
        // it.
        for (int i = 0; i < titles.length(); i++) {
            if ("106".equals(titles.getJSONObject(i).optString("id"))) {
                orbit = titles.getJSONObject(i);
            }
        }
        for (int i = 1; i <= count; i++) {
            // Ratings alternate: odd i posts 4 and even i posts 5.
            JSONObject body = new JSONObject().put("item", ApiClient.itemPayload(orbit)).put("comment", "Seeded comment " + i).put("rating", i % 2 == 0 ? 5 : 4);
            assertTrue(ApiClient.request(activity, "comment_add", "POST", body, true).success);
        }
        // The author's session is dropped, so the test then runs as a guest unless it signs in.
        Session.clearSession(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private View comments() {
        return activity.content.findViewWithTag("bm_detail_comments");
    }

    private void openOrbitNine(String expected) throws Exception {
        clickableWith(activity.content, "مدار نه").performClick();
        waitFor(() -> comments() != null && findText(comments(), expected) != null);
    }

    private static int countComments(View view) {
        // A view counts as one comment when its tag starts with bm_comment_; the walk covers every
        // descendant, so nested cards are counted as well.
        int n = view.getTag() != null && view.getTag().toString().startsWith("bm_comment_") ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += countComments(((ViewGroup) view).getChildAt(i));
            }
        }
        return n;
    }

    private View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void send() {
        // The composer row is the parent of the sticker button, and its last child is the send
        // control.
        ViewGroup row = (ViewGroup) findByDescription(comments(), "استیکر و گیف").getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
    }

    @Test
    public void theTitlePageShowsTheCommentsWithTheAverageLoadsMoreAndRetriesAFailure() throws Exception {
        seed("ali", 11);
        openOrbitNine("Seeded comment 11");
        // With 11 comments, six rated 4 and five rated 5, the mean is 49 / 11 ≈ 4.45, shown
        // rounded as 4.5.
        assertNotNull(findText(comments(), "میانگین امتیاز کاربران: 4.5 از ۵"));
        // Only the first page of 10 is shown; the load-more control adds the 11th and then
        // disappears.
        assertEquals(10, countComments(comments()));
        clickableWith(comments(), "ادامه دیدگاه‌ها").performClick();
        waitFor(() -> countComments(comments()) == 11);
        assertNull(clickableWith(comments(), "ادامه دیدگاه‌ها"));

        // The server goes away; a new sort fails and offers a retry that works once it is back.
        server.stop();
        clickableWith(comments(), "همه دیدگاه‌ها  ▾").performClick();
        idle();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing the item at index 5 reloads from the stopped server, so the failure message and
        // retry control appear.
        shadowOf(sort).clickOnItem(5);
        waitFor(() -> findText(comments(), "دیدگاه‌ها دریافت نشد") != null);
        // The server is started again and its address stored anew before the retry.
        setBaseUrl(server.start());
        clickableWith(comments(), "تلاش مجدد").performClick();
        // The retry loads page one again, 10 cards, and removes the failure message and the retry
        // control.
        waitFor(() -> countComments(comments()) == 10);
        assertNotNull(findText(comments(), "Seeded comment 1"));
        assertNull(findText(comments(), "دیدگاه‌ها دریافت نشد"));
        assertNull(clickableWith(comments(), "تلاش مجدد"));
    }

    @Test
    public void commentsSwitchedOffInTheBootConfigHideTheBlock() throws Exception {
        // Set on the activity before the page is opened; another section's text then shows the
        // page was built without the comments block.
        activity.commentsEnabled = false;
        clickableWith(activity.content, "مدار نه").performClick();
        waitFor(() -> findText(activity.content, "تماشای گروهی") != null);
        assertNull(comments());
    }

    @Test
    public void aSignedInUserPostsACommentAndAReplyWithAStickerAndTheSpoilerFlag() throws Exception {
        seed("sara", 1);
        signIn("reza");
        openOrbitNine("Seeded comment 1");
        findInput(comments()).setText("A calm and beautiful film");
        send();
        waitFor(() -> countComments(comments()) == 2);
        // The new comment's card is tagged bm_comment_2, after the seeded one's bm_comment_1.
        assertNotNull(findText(comments().findViewWithTag("bm_comment_2"), "A calm and beautiful film"));

        clickableWith(comments().findViewWithTag("bm_comment_1"), "پاسخ").performClick();
        idle();
        // The reply form opens as a dialog, found as the latest one.
        View reply = dialogView();
        ((EditText) findInput(reply)).setText("The ending surprised me");
        clickableWith(reply, "GIF  •  افزودن گیف یا استیکر").performClick();
        // The picker's items appear only after a wait, so the circle item is polled for before the
        // tap.
        waitFor(() -> findByDescription(dialogView(), "circle") != null);
        findByDescription(dialogView(), "circle").performClick();
        clickableWith(reply, "□ این دیدگاه اسپویل دارد").performClick();
        ViewGroup stars = (ViewGroup) clickableWith(reply, "☆").getParent();
        // The fourth star, index 3, gives a rating of 4, seen below as four filled stars at the
        // start of the header's last text.
        stars.getChildAt(3).performClick();
        clickableWith(reply, "ارسال پاسخ").performClick();
        // A spoiler-flagged reply shows a warning in place of its text until tapped.
        waitFor(() -> findText(comments(), "⚠ این دیدگاه اسپویل دارد؛ برای دیدن بزنید") != null);
        // The reply's card is tagged bm_comment_3.
        View card = comments().findViewWithTag("bm_comment_3");
        assertNotNull(findByDescription(card, "گیف / استیکر"));
        ViewGroup header = (ViewGroup) findText(card, "reza").getParent();
        assertTrue(((TextView) header.getChildAt(header.getChildCount() - 1)).getText().toString().startsWith("★★★★  •"));
        findText(card, "⚠ این دیدگاه اسپویل دارد؛ برای دیدن بزنید").performClick();
        assertNotNull(findText(card, "The ending surprised me"));
    }

    @Test
    public void aGuestIsSentToSignIn() throws Exception {
        openOrbitNine("هنوز دیدگاهی ثبت نشده");
        // As a guest, sending starts AuthActivity instead of posting.
        send();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aTooShortCommentIsRefusedBeforeSending() throws Exception {
        signIn("reza");
        openOrbitNine("هنوز دیدگاهی ثبت نشده");
        // Two characters are refused in the app with a toast, before any request.
        findInput(comments()).setText("ok");
        send();
        idle();
        assertEquals("دیدگاه خیلی کوتاه است", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        idle();
        // The empty-state text is still there, so nothing was posted.
        assertNotNull(findText(comments(), "هنوز دیدگاهی ثبت نشده"));
    }

    @Test
    public void theServersRefusalIsShownWhenAPostOrAnEditIsRefused() throws Exception {
        signIn("reza");
        openOrbitNine("هنوز دیدگاهی ثبت نشده");
        String tooLong = "x".repeat(1001);
        // 1001 characters: the refusal comes from the server and its message is shown as a toast.
        findInput(comments()).setText(tooLong);
        send();
        waitFor(() -> "دیدگاه بیش از ۱۰۰۰ نویسه است".equals(ShadowToast.getTextOfLatestToast()));

        findInput(comments()).setText("Fine picture");
        send();
        waitFor(() -> countComments(comments()) == 1);
        clickableWith(comments(), "ویرایش").performClick();
        idle();
        View edit = dialogView();
        ((EditText) findInput(edit)).setText(tooLong);
        // Cleared so the wait below needs a new toast rather than the earlier one.
        ShadowToast.reset();
        clickableWith(edit, "ذخیره تغییرات").performClick();
        waitFor(() -> "دیدگاه بیش از ۱۰۰۰ نویسه است".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused edit the card keeps its previous text.
        assertNotNull(findText(comments().findViewWithTag("bm_comment_1"), "Fine picture"));
    }

    @Test
    public void editDeleteReportVoteAndTheSpoilerToggleUpdateTheServerAndTheRows() throws Exception {
        seed("sara", 1);
        signIn("reza");
        openOrbitNine("Seeded comment 1");
        findInput(comments()).setText("My first thought");
        send();
        waitFor(() -> countComments(comments()) == 2);

        // Another's comment: a vote, taken back, and a report; no edit or delete.
        View others = comments().findViewWithTag("bm_comment_1");
        assertNull(clickableWith(others, "ویرایش"));
        findText(others, "👍 0").performClick();
        waitFor(() -> findText(comments().findViewWithTag("bm_comment_1"), "👍 1") != null);
        // A second tap on the same vote takes it back, bringing the count to 0 again.
        findText(comments().findViewWithTag("bm_comment_1"), "👍 1").performClick();
        waitFor(() -> findText(comments().findViewWithTag("bm_comment_1"), "👍 0") != null);
        findText(comments().findViewWithTag("bm_comment_1"), "👎 0").performClick();
        waitFor(() -> findText(comments().findViewWithTag("bm_comment_1"), "👎 1") != null);
        clickableWith(comments().findViewWithTag("bm_comment_1"), "گزارش").performClick();
        idle();
        clickableWith(dialogView(), "توهین یا آزار").performClick();
        // The report goes out with the chosen reason.
        clickableWith(dialogView(), "ارسال گزارش").performClick();
        waitFor(() -> "گزارش شما ثبت شد".equals(ShadowToast.getTextOfLatestToast()));

        // The own comment: edit, mark as spoiler, delete.
        clickableWith(comments().findViewWithTag("bm_comment_2"), "ویرایش").performClick();
        idle();
        View edit = dialogView();
        ((EditText) findInput(edit)).setText("My second thought");
        clickableWith(edit, "ذخیره تغییرات").performClick();
        waitFor(() -> findText(comments().findViewWithTag("bm_comment_2"), "My second thought") != null);
        // Marking the own comment as spoiler hides its text behind the warning.
        clickableWith(comments().findViewWithTag("bm_comment_2"), "اسپویل").performClick();
        waitFor(() -> findText(comments().findViewWithTag("bm_comment_2"), "⚠ این دیدگاه اسپویل دارد؛ برای دیدن بزنید") != null);
        clickableWith(comments().findViewWithTag("bm_comment_2"), "حذف").performClick();
        waitFor(() -> comments().findViewWithTag("bm_comment_2") == null);

        // What the server keeps, as a fresh page shows it.
        activity.onBackPressed();
        idle();
        openOrbitNine("Seeded comment 1");
        // The downvote survived, and the deleted comment is gone, leaving only the seeded one.
        assertNotNull(findText(comments().findViewWithTag("bm_comment_1"), "👎 1"));
        assertEquals(1, countComments(comments()));
    }

    @Test
    public void thePickerShowsThePackTabsTheRecentsAndTheGridAndAPickFillsTheComposer() throws Exception {
        signIn("reza");
        openOrbitNine("هنوز دیدگاهی ثبت نشده");
        View stickerButton = findByDescription(comments(), "استیکر و گیف");
        stickerButton.performClick();
        // The pack tabs load after opening, so the test waits for one of them.
        waitFor(() -> dialogView().findViewWithTag("bm_pack_tab_pack:gifs") != null);
        View picker = dialogView();
        assertNotNull(findText(picker, "همه گیف‌ها"));
        assertNotNull(picker.findViewWithTag("bm_pack_tab_recent"));
        // The picker opens on a view that shows the circle item, with a recent tab already
        // present.
        assertNotNull(findByDescription(picker, "circle"));
        picker.findViewWithTag("bm_pack_tab_pack:gifs").performClick();
        assertNotNull(findText(picker, "گیف‌ها"));
        // The selected pack's grid holds diamond but not circle.
        assertNull(findByDescription(picker, "circle"));
        findByDescription(picker, "diamond").performClick();
        idle();
        // A picked sticker marks the composer's sticker button with a visible check mark.
        assertEquals(View.VISIBLE, findText((View) stickerButton, "✓").getVisibility());

        // The composer sends the sticker alone; it shows by its image.
        send();
        waitFor(() -> countComments(comments()) == 1);
        assertNotNull(findByDescription(comments(), "گیف / استیکر"));

        // Opened again, the picker starts on the recent tab with the picked one.
        findByDescription(comments(), "استیکر و گیف").performClick();
        waitFor(() -> findText(dialogView(), "اخیراً استفاده‌شده") != null && findByDescription(dialogView(), "diamond") != null);
        // Only stickers actually picked appear in the recent tab; square was never picked.
        assertNull(findByDescription(dialogView(), "square"));
    }
}
