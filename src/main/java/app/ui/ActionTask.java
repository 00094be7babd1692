/*
 * Runs one of three actions picked by taskType, using the untyped receiver and first, second and
 * third slots, whose meaning changes with each case. Type 0 posts a watch-party chat message and
 * returns the ApiClient result. Type 1 either shows a toast for an item that can no longer be
 * edited, or builds and shows a dialog for editing the item's comment text and spoiler flag. Any
 * other value records a chosen subtitle track and rebuilds the track list. Callers must fill the
 * slots with the types each case casts to, since a mismatch appears only as a ClassCastException
 * inside compute.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

import org.json.JSONObject;

public final class ActionTask implements Producer {
    /**
     * Picks the branch in compute: 0 sends a chat message, 1 opens the edit dialog, and every
     * other value takes the track-selection branch.
     */
    public final int taskType;
    /**
     * Case 0 casts it to PlayerActivity, case 1 to MainActivity, and the default branch to a
     * BooleanHolder that it sets to true.
     */
    public final Object receiver;
    /**
     * Case 0: String passed to watchPartyBody; case 1: JSONObject handed on to the save listener;
     * default: IntRef that receives the chosen track id.
     */
    public final Object first;
    /**
     * Case 0: message text; case 1: the JSONObject being edited, read for can_edit, comment and
     * spoiler; default: the PlayerActivity.SpuTrack that was picked.
     */
    public final Object second;
    /**
     * Case 0: the client_message_id String; case 1: the Producer given to the save listener;
     * default: the LinearLayout holding the track list.
     */
    public final Object third;

    public ActionTask(Object receiver, Object first, Object second, Object third, int taskType) {
        this.taskType = taskType;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object compute() {
        try {
            EmptyResult emptyResult = EmptyResult.instance;
            switch (this.taskType) {
                case 0:
                    PlayerActivity activity = (PlayerActivity) this.receiver;
                    String str = (String) this.first;
                    String str2 = (String) this.second;
                    // The message and client-side id are put on top of the body from
                    // watchPartyBody, so a key of the same name in that body would be replaced.
                    JSONObject s = ApiClient.watchPartyBody(activity, str);
                    s.put("message", str2);
                    s.put("client_message_id", (String) this.third);
                    // Here the ApiResult itself is returned instead of EmptyResult, so callers of
                    // this case get the server reply.
                    return ApiClient.request(activity, "watch_party_message", "POST", s, false);
                case 1:
                    MainActivity activity2 = (MainActivity) this.receiver;
                    JSONObject item = (JSONObject) this.second;
                    // A missing can_edit key reads as false, so such items get the short toast
                    // (duration 0 is Toast.LENGTH_SHORT) and no dialog.
                    if (!item.optBoolean("can_edit")) {
                        Toast.makeText(activity2, "\u0632\u0645\u0627\u0646 \u0645\u062c\u0627\u0632 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0627\u06cc\u0646 \u062f\u06cc\u062f\u06af\u0627\u0647 \u0628\u0647 \u067e\u0627\u06cc\u0627\u0646 \u0631\u0633\u06cc\u062f\u0647 \u0627\u0633\u062a", 0).show();
                    } else {
                        // Created empty so the save listener can be built with it before the
                        // AlertDialog exists; the listener has to read value at click time, not at
                        // construction.
                        ValueHolder dialog = new ValueHolder();
                        LinearLayout root = UiFactory.createRow(activity2, 1, 1);
                        root.setPadding(activity2.dp(17), activity2.dp(17), activity2.dp(17), activity2.dp(17));
                        // The third argument is the accent colour rebuilt with alpha 110 out of
                        // 255, keeping its red, green and blue parts.
                        root.setBackground(activity2.roundedBackground(activity2.cardColor, activity2.dp(24), Color.argb(110, Color.red(activity2.accentColor), Color.green(activity2.accentColor), Color.blue(activity2.accentColor))));
                        TextView t = UiFactory.createLabel(activity2, "\u0648\u06cc\u0631\u0627\u06cc\u0634 \u062f\u06cc\u062f\u06af\u0627\u0647");
                        t.setTextColor(activity2.primaryTextColor);
                        t.setTextSize(19.0f);
                        t.setTypeface(Typeface.DEFAULT_BOLD);
                        // 5 is Gravity.RIGHT.
                        t.setGravity(5);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted
                        // to the text.
                        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                        titleParams.bottomMargin = activity2.dp(10);
                        root.addView(t, titleParams);
                        EditText main = new EditText(activity2);
                        main.setText(item.optString("comment"));
                        // Puts the cursor after the existing text; for a 20-character comment the
                        // selection is at index 20.
                        main.setSelection(main.getText().length());
                        main.setTextColor(activity2.primaryTextColor);
                        main.setHintTextColor(activity2.mutedTextColor);
                        main.setTextSize(14.0f);
                        // 53 is Gravity.TOP | Gravity.RIGHT (48 + 5), so text starts at the top
                        // right of the box.
                        main.setGravity(53);
                        main.setMinLines(4);
                        main.setMaxLines(7);
                        main.setBackground(activity2.panelBackground(17, 226, 62, false));
                        main.setPadding(activity2.dp(13), activity2.dp(12), activity2.dp(13), activity2.dp(12));
                        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1, activity2.dp(145));
                        inputParams.bottomMargin = activity2.dp(10);
                        root.addView(main, inputParams);
                        // Starts from the item's spoiler flag (false when absent). The same holder
                        // goes to both the toggle and the save listener, so both see one value.
                        BooleanHolder spoilerState = new BooleanHolder();
                        spoilerState.value = item.optBoolean("spoiler");
                        // The toggle is added only when the config flag is true or absent; when it
                        // is hidden, spoilerState keeps the item's original value.
                        if (Session.getConfig(activity2).optBoolean("comment_spoiler_enabled", true)) {
                            TextView spoilerButton = new TextView(activity2);
                            spoilerButton.setTextSize(12.5f);
                            // 21 is Gravity.CENTER_VERTICAL | Gravity.RIGHT (16 + 5).
                            spoilerButton.setGravity(21);
                            spoilerButton.setPadding(activity2.dp(10), 0, activity2.dp(10), 0);
                            spoilerButton.setBackground(activity2.panelBackground(14, 226, 62, false));
                            MainActivity.applyPressEffect(activity2, spoilerButton, 15, 1.03f, 0.0f);
                            // Label and colour are set here from the initial state only; later
                            // changes are left to the click listener.
                            spoilerButton.setText(spoilerState.value ? "\u2611 \u0627\u06cc\u0646 \u062f\u06cc\u062f\u06af\u0627\u0647 \u0627\u0633\u067e\u0648\u06cc\u0644 \u062f\u0627\u0631\u062f" : "\u25a1 \u0627\u06cc\u0646 \u062f\u06cc\u062f\u06af\u0627\u0647 \u0627\u0633\u067e\u0648\u06cc\u0644 \u062f\u0627\u0631\u062f");
                            spoilerButton.setTextColor(spoilerState.value ? activity2.accentColor : activity2.mutedTextColor);
                            spoilerButton.setOnClickListener(new ToggleClickListener(spoilerState, spoilerButton, activity2, 0));
                            LinearLayout.LayoutParams spoilerParams = new LinearLayout.LayoutParams(-1, activity2.dp(46));
                            spoilerParams.bottomMargin = activity2.dp(12);
                            root.addView(spoilerButton, spoilerParams);
                        }
                        TextView saveButton = new TextView(activity2);
                        saveButton.setText("\u0630\u062e\u06cc\u0631\u0647 \u062a\u063a\u06cc\u06cc\u0631\u0627\u062a");
                        // -1 is Color.WHITE.
                        saveButton.setTextColor(-1);
                        saveButton.setTextSize(14.5f);
                        saveButton.setTypeface(Typeface.DEFAULT_BOLD);
                        // 17 is Gravity.CENTER.
                        saveButton.setGravity(17);
                        GradientDrawable saveBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{activity2.accentColor, activity2.accentEndColor});
                        saveBg.setCornerRadius(activity2.dp(17));
                        saveButton.setBackground(saveBg);
                        MainActivity.applyPressEffect(activity2, saveButton, 18, 1.035f, 0.0f);
                        // Receives the input field, the shared spoiler and dialog holders, the
                        // JSONObject from first and the Producer from third.
                        saveButton.setOnClickListener(new FormSubmitClickListener(main, activity2, saveButton, (JSONObject) this.first, item, spoilerState, dialog, (Producer) this.third));
                        root.addView(saveButton, new LinearLayout.LayoutParams(-1, activity2.dp(54)));
                        AlertDialog dialog2 = new AlertDialog.Builder(activity2).setView(root).create();
                        // Stored before show(), so the holder is already set when the save button
                        // becomes tappable.
                        dialog.value = dialog2;
                        dialog2.show();
                        Object obj = dialog.value;
                        // Styling runs after show(), and reads the dialog back from the holder.
                        MainActivity.styleDialog(activity2, (AlertDialog) obj, root, main, 560, false, 0.0f, 48);
                    }
                    // Case 1 returns EmptyResult whether or not the dialog opened.
                    return emptyResult;
                default:
                    ((BooleanHolder) this.receiver).value = true;
                    // The BooleanHolder and IntRef are shared with the caller; both are updated
                    // before refreshTrackList rebuilds the LinearLayout from third.
                    PlayerActivity.SpuTrack track = (PlayerActivity.SpuTrack) this.second;
                    ((IntRef) this.first).element = track.id;
                    PlayerActivity.refreshTrackList((LinearLayout) this.third);
                    return emptyResult;
            }
        } catch (Throwable error) {
            // Written as a throw so the compiler sees compute end here; sneakyThrow always throws,
            // passing the original Throwable up unchanged, checked or not.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
