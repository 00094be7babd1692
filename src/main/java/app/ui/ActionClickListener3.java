/*
 * Handles a click by switching on `kind` and performing one of many screen-specific actions: auth
 * input, download filters, archive and list navigation, press animations, comment expansion,
 * onboarding, and player panel, room and chat actions. `owner` and `payload` are untyped, and each
 * case casts them to its own types, so whoever builds the listener must pair a `kind` with objects
 * of exactly those types or the click fails with a ClassCastException. Nothing is validated at
 * construction; errors only surface when the view is tapped.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AppFonts;
import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.OnboardingActivity;
import ir.quadetor.app.PlayerActivity;

import org.json.JSONObject;

public final class ActionClickListener3 implements View.OnClickListener {
    // selects which action this listener performs
    public final int kind;
    /**
     * Meaning depends on `kind`: for example an EditText for kind 0 and 14, a filter String for
     * kind 1, a DialogOption for kind 2.
     */
    public final Object payload;
    public final Object owner;

    /**
     * Fixes the listener to the chat-send action (kind 14); the field supplies the text and the
     * activity sends it.
     */
    public ActionClickListener3(EditText editText, PlayerActivity playerActivity) {
        this.kind = 14;
        this.payload = editText;
        this.owner = playerActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ((AuthActivity) this.owner).openInput((EditText) this.payload);
                return;
            case 1:
                DownloadsActivity.selectFilter((DownloadsActivity) this.owner, (String) this.payload, v);
                return;
            case 2:
                // The option's `first` value is the archive id, read later as a Number.
                Object archive = ((DialogOption) this.payload).first;
                MainActivity mainActivity = (MainActivity) this.owner;
                // A disabled archive stops here with a toast, so neither the saved preference nor
                // the shown archive changes.
                if (!mainActivity.isArchiveEnabled(((Number) archive).intValue())) {
                    Toast.makeText(mainActivity, Localizer.localize(mainActivity, "این آرشیو از پنل مدیریت غیرفعال شده است", "This archive is disabled by admin"), 0).show();
                    return;
                }
                SharedPreferences.Editor edit = mainActivity.getPrefs().edit();
                Number number = (Number) archive;
                // The chosen archive is saved under "genre_archive" with apply(), which writes
                // asynchronously, and the archive is shown right after.
                edit.putInt("genre_archive", number.intValue()).apply();
                MainActivity.showArchive(mainActivity, number.intValue(), 2);
                return;
            case 3:
                MainActivity.QueryParams page = (MainActivity.QueryParams) this.payload;
                String str = page.title;
                String str2 = page.category;
                // Title and category are read from the original params, while the list page
                // receives a copy of them.
                MainActivity.QueryParams copy = MainActivity.QueryParams.copy(page);
                MainActivity.openListPage((MainActivity) this.owner, str, str2, false, copy, true, 4);
                return;
            case 4:
                LinearLayout linearLayout = (LinearLayout) this.owner;
                // Shrinks the row to 96.5% over 70 ms; the DispatchTask with code 11 runs only
                // once that animation ends. Cases 5 and 6 do the same, differing only in payload
                // type and dispatch code (13 and 14).
                linearLayout.animate().scaleX(0.965f).scaleY(0.965f).setDuration(70L).withEndAction(new DispatchTask(linearLayout, (ActionTask3) this.payload, 11)).start();
                return;
            case 5:
                LinearLayout linearLayout2 = (LinearLayout) this.owner;
                linearLayout2.animate().scaleX(0.965f).scaleY(0.965f).setDuration(70L).withEndAction(new DispatchTask(linearLayout2, (TitleItemAction) this.payload, 13)).start();
                return;
            case 6:
                LinearLayout linearLayout3 = (LinearLayout) this.owner;
                linearLayout3.animate().scaleX(0.965f).scaleY(0.965f).setDuration(70L).withEndAction(new DispatchTask(linearLayout3, (TitleItemAction) this.payload, 14)).start();
                return;
            case 7:
                String optString = ((JSONObject) this.payload).optString("comment");
                TextView textView = (TextView) this.owner;
                // Replaces the text with the JSON "comment" field in colour (225, 226, 232), then
                // removes the background, padding and this click listener, so the action can
                // happen only once per view.
                UiFactory.setTextWithColor(textView, optString, 225, 226, 232);
                textView.setBackground(null);
                textView.setPadding(0, 0, 0, 0);
                textView.setOnClickListener(null);
                return;
            case 8:
                ((CommentSubmitCallback) this.owner).transform((String) this.payload);
                return;
            case 9:
                Producer producer = (Producer) this.owner;
                // The producer runs before refreshViews, so the refresh sees whatever state it
                // changed.
                producer.compute();
                ((OnboardingActivity) this.payload).refreshViews();
                return;
            case 10:
                AppFonts.FontProvider fontProvider = (AppFonts.FontProvider) this.payload;
                OnboardingActivity onboardingActivity = (OnboardingActivity) this.owner;
                // The chosen font key is stored before refreshViews and render, which run in that
                // order.
                onboardingActivity.appFontMode = fontProvider.key;
                onboardingActivity.refreshViews();
                onboardingActivity.render();
                return;
            case 11:
                Producer producer2 = (Producer) this.owner;
                producer2.compute();
                ((PlayerActivity) this.payload).dismissPanel();
                return;
            case 12:
                // The holder carries the dialog; if it was never assigned, the access throws
                // instead of dismissing.
                Object obj7 = ((ValueHolder) this.owner).value;
                if (obj7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((AlertDialog) obj7).dismiss();
                PlayerActivity playerActivity = (PlayerActivity) this.payload;
                // Outside a watch-party room the button just closes the player; inside one it runs
                // the leave sequence below.
                if (!playerActivity.inRoom) {
                    playerActivity.finish();
                    return;
                }
                // `inRoom` is cleared and the pending sync callback removed before the leave
                // request is queued, so no further sync runs. The request carries the room code
                // and host flag, and PlayerTask kind 2 follows 700 ms later.
                playerActivity.inRoom = false;
                Handler handler = playerActivity.handler;
                handler.removeCallbacks(playerActivity.syncRunnable);
                ApiClient.enqueue(new PlayerResultTransformer(playerActivity, 0), new WatchPartyTask(playerActivity, playerActivity.roomCode, playerActivity.isHost));
                handler.postDelayed(new PlayerTask(playerActivity, 2), 700L);
                return;
            case 13:
                PlayerActivity playerActivity2 = (PlayerActivity) this.owner;
                // While the player is locked the tap is ignored; otherwise the action runs first
                // and the panel is dismissed after it. The default case repeats this.
                if (playerActivity2.locked) {
                    return;
                }
                ((PlayerActionTask) this.payload).compute();
                playerActivity2.dismissPanel();
                return;
            case 14:
                EditText editText = (EditText) this.payload;
                Editable text = editText.getText();
                String message = null;
                if (text != null) {
                    String raw = text.toString();
                    if (raw != null) {
                        // Null text becomes "" via the fallback below. Example: "  hi " trims to
                        // "hi", is sent, and the field is cleared; "   " is blank, so nothing is
                        // sent and the field keeps its text.
                        message = StringUtils.trim(raw).toString();
                    }
                }
                if (message == null) {
                    message = "";
                }
                if (!StringUtils.isBlank(message)) {
                    ((PlayerActivity) this.owner).sendChatMessage(message);
                    editText.setText("");
                    return;
                }
                return;
            default:
                PlayerActivity playerActivity3 = (PlayerActivity) this.owner;
                if (playerActivity3.locked) {
                    return;
                }
                ((PlayerActionTask) this.payload).compute();
                playerActivity3.dismissPanel();
                return;
        }
    }

    /**
     * Argument order differs from field order: the first argument becomes `owner`, the second
     * `payload`.
     */
    public ActionClickListener3(Object obj, Object obj2, int i) {
        this.kind = i;
        this.owner = obj;
        this.payload = obj2;
    }
}
