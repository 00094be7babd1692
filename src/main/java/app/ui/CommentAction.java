/*
 * Performs one of two comment actions chosen by mode. Mode 0 posts a report for a comment and
 * returns the API result; any other mode opens a reply dialog on the MainActivity held in context.
 * The dialog collects a star rating, text, an optional sticker and a spoiler flag into views and
 * holders that are all passed to a CommentSubmitTask, which the send button's listener receives.
 * The dialog itself goes into a holder the task also gets. Throwables leave compute() unchanged
 * through sneakyThrow.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AppFonts;
import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.R;
import ir.quadetor.app.ThemeColors;

import org.json.JSONObject;

public final class CommentAction implements Producer {
    /**
     * 0 selects reporting, and every other value builds the reply dialog.
     */
    public final int mode;
    public final Context context;
    public final JSONObject item;
    /**
     * The comment being reported, or in reply mode the parent of the new reply.
     */
    public final long commentId;
    /**
     * In mode 0 this is the report reason; in reply mode it is appended to the dialog title's
     * prefix.
     */
    public final String label;
    /**
     * Mode 0 casts this to a String of report details, and reply mode casts it to a Producer for
     * CommentSubmitTask.
     */
    public final Object extra;

    public CommentAction(Context context, JSONObject item, long commentId, String label, Object extra, int mode) {
        this.mode = mode;
        this.context = context;
        this.item = item;
        this.commentId = commentId;
        this.label = label;
        this.extra = extra;
    }

    @Override
    public final Object compute() {
        try {
            Object extra = this.extra;
            Context context = this.context;
            String label = this.label;
            long commentId = this.commentId;
            switch (mode) {
                case 0:
                    {
                        JSONObject report = new JSONObject();
                        // The report carries ApiClient.itemPayload of the item, the comment id,
                        // the reason and the trimmed details, and is posted to comment_report.
                        report.put("item", ApiClient.itemPayload(this.item));
                        report.put("comment_id", commentId);
                        report.put("reason", label);
                        report.put("details", StringUtils.trim((String) extra).toString());
                        return ApiClient.request(context, "comment_report", "POST", report, true);
                    }
                default:
                    {
                        Long parentId = commentId;
                        // Reply mode casts context to MainActivity, so it only works when started
                        // from that activity.
                        MainActivity activity = (MainActivity) context;
                        // Three gates run in order: the activity's commentsEnabled flag, then the
                        // comments_enabled config, then comment_replies_enabled, both configs
                        // defaulting to true. The first two show the same toast when off, and the
                        // third shows a different one.
                        if (activity.commentsEnabled) {
                            if (Session.getConfig(activity).optBoolean("comments_enabled", true)) {
                                if (!Session.getConfig(activity).optBoolean("comment_replies_enabled", true)) {
                                    Toast.makeText(activity,
                                            "\u067e\u0627\u0633\u062e \u0628\u0647 \u062f\u06cc\u062f\u06af\u0627\u0647 \u0645\u0648\u0642\u062a\u0627\u064b \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0627\u0633\u062a",
                                            0).show();
                                } else if (!Session.isLoggedIn(activity)) {
                                    // A logged-out user gets a toast and is sent to AuthActivity,
                                    // and no dialog is built.
                                    Toast.makeText(activity,
                                            "\u0628\u0631\u0627\u06cc \u062b\u0628\u062a \u062f\u06cc\u062f\u06af\u0627\u0647 \u0648\u0627\u0631\u062f \u062d\u0633\u0627\u0628 \u0634\u0648\u06cc\u062f",
                                            0).show();
                                    activity.startActivity(new Intent(activity, AuthActivity.class));
                                } else {
                                    // Empty until the dialog is created near the end, but handed
                                    // to the submit task before that; the task gets the holder,
                                    // not the dialog.
                                    ValueHolder dialogHolder = new ValueHolder<>();
                                    LinearLayout layout = UiFactory.createRow(activity, 1, 1);
                                    layout.setPadding(activity.dp(17), activity.dp(17), activity.dp(17),
                                            activity.dp(17));
                                    layout.setBackground(activity.roundedBackground(activity.cardColor, activity.dp(25),
                                            Color.argb(110, Color.red(activity.accentColor), Color.green(activity.accentColor),
                                            Color.blue(activity.accentColor))));
                                    TextView title = new TextView(activity);
                                    title.setText("\u067e\u0627\u0633\u062e \u0628\u0647 ".concat(label));
                                    title.setTextColor(activity.primaryTextColor);
                                    title.setTextSize(19.0F);
                                    Typeface typeface = Typeface.DEFAULT_BOLD;
                                    title.setTypeface(typeface);
                                    // Gravity 5 is Gravity.RIGHT.
                                    title.setGravity(5);
                                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
                                    titleParams.bottomMargin = activity.dp(12);
                                    layout.addView(title, titleParams);
                                    // Holds the rating the stars set; the submit task gets this
                                    // same object.
                                    IntRef selection = new IntRef();
                                    // Five stars set the reply's rating; a tap on the n-th star
                                    // fills the first n.
                                    LinearLayout stars = UiFactory.createAlignedRow(activity, 0, 1, 17);
                                    for (int n = 1; n <= 5; n++) {
                                        // An effectively final copy of n, so each star's lambda
                                        // keeps its own value.
                                        int value = n;
                                        TextView star = UiFactory.createLabel(activity, "\u2606");
                                        UiFactory.styleText(star, activity.accentColor, 24.0F, 17);
                                        star.setPadding(activity.dp(6), 0, activity.dp(6), 0);
                                        star.setOnClickListener(v -> {
                                            selection.element = value;
                                            // Children are read by index 0 to 4, so stars must
                                            // hold exactly these five views in order; a tap only
                                            // swaps each star's filled or empty glyph.
                                            for (int k = 0; k < 5; k++) {
                                                ((TextView) stars.getChildAt(k)).setText(k < value ? "\u2605" : "\u2606");
                                            }
                                        });
                                        stars.addView(star);
                                    }
                                    layout.addView(stars, new LinearLayout.LayoutParams(-1, -2));
                                    EditText input = new EditText(activity);
                                    input.setHint("\u067e\u0627\u0633\u062e \u062e\u0648\u062f \u0631\u0627 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f...");
                                    input.setHintTextColor(Color.rgb(116, 116, 128));
                                    input.setTextColor(activity.primaryTextColor);
                                    input.setTextSize(14.0F);
                                    // 53 is TOP plus RIGHT, so text starts at the top right corner
                                    // of the box.
                                    input.setGravity(53);
                                    // The text box shows 4 to 7 lines inside a fixed 145dp height.
                                    input.setMinLines(4);
                                    input.setMaxLines(7);
                                    input.setBackground(activity.panelBackground(17, 226, 62, false));
                                    input.setPadding(activity.dp(13), activity.dp(12), activity.dp(13), activity.dp(12));
                                    LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1,
                                            activity.dp(145));
                                    inputParams.bottomMargin = activity.dp(8);
                                    layout.addView(input, inputParams);
                                    // The same holder goes to the GIF button's listener and to the
                                    // submit task.
                                    ValueHolder stickerHolder = new ValueHolder<>();
                                    TextView gifButton = UiFactory.createLabel(activity,
                                            "GIF  \u2022  \u0627\u0641\u0632\u0648\u062f\u0646 \u06af\u06cc\u0641 \u06cc\u0627 \u0627\u0633\u062a\u06cc\u06a9\u0631");
                                    gifButton.setTextColor(activity.accentColor);
                                    gifButton.setTextSize(12.5F);
                                    gifButton.setTypeface(typeface);
                                    // 17 is Gravity.CENTER.
                                    gifButton.setGravity(17);
                                    gifButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_sticker_smile_square,
                                            0, 0, 0);
                                    gifButton.setCompoundDrawableTintList(ColorStateList.valueOf(activity.accentColor));
                                    gifButton.setCompoundDrawablePadding(activity.dp(16));
                                    gifButton.setPadding(activity.dp(16), 0, activity.dp(16), 0);
                                    gifButton.setBackground(activity.panelBackground(14, 226, 62, false));
                                    MainActivity.applyPressEffect(activity, gifButton, 15, 1.03F, 0.0F);
                                    gifButton.setOnClickListener(new ActionClickListener2(activity, stickerHolder, gifButton, 11));
                                    LinearLayout.LayoutParams gifParams = new LinearLayout.LayoutParams(-1,
                                            activity.dp(44));
                                    gifParams.bottomMargin = activity.dp(10);
                                    layout.addView(gifButton, gifParams);
                                    BooleanHolder spoiler = new BooleanHolder();
                                    TextView spoilerToggle = UiFactory.createLabel(activity,
                                            "\u25a1 \u0627\u06cc\u0646 \u062f\u06cc\u062f\u06af\u0627\u0647 \u0627\u0633\u067e\u0648\u06cc\u0644 \u062f\u0627\u0631\u062f");
                                    // 21 is CENTER_VERTICAL plus RIGHT.
                                    UiFactory.styleText(spoilerToggle, activity.secondaryTextColor, 12.5F, 21);
                                    spoilerToggle.setPadding(activity.dp(10), 0, activity.dp(10), 0);
                                    spoilerToggle.setBackground(activity.panelBackground(14, 226, 62, false));
                                    MainActivity.applyPressEffect(activity, spoilerToggle, 15, 1.03F, 0.0F);
                                    // The toggle, its listener and the spoiler holder are always
                                    // created and the holder always reaches the submit task; the
                                    // config switch only decides whether the toggle is added to
                                    // the layout.
                                    spoilerToggle.setOnClickListener(new ToggleClickListener(spoiler, spoilerToggle, activity, 1));
                                    if (Session.getConfig(activity).optBoolean("comment_spoiler_enabled", true)) {
                                        LinearLayout.LayoutParams spoilerParams = new LinearLayout.LayoutParams(-1,
                                                activity.dp(46));
                                        spoilerParams.bottomMargin = activity.dp(12);
                                        layout.addView(spoilerToggle, spoilerParams);
                                    }
                                    int accent = activity.accentColor;
                                    View focusTarget = input;
                                    // The task receives the input view and holders themselves, so
                                    // text typed and taps made later reach it through them.
                                    CommentSubmitTask submitTask = new CommentSubmitTask(input, stickerHolder, activity,
                                            this.item, selection, spoiler, parentId, dialogHolder, (Producer) extra);
                                    ThemeColors.current(activity);
                                    ImageView sendIcon = new ImageView(activity);
                                    sendIcon.setImageResource(R.drawable.ic_send_round);
                                    // -1 is opaque white as an ARGB int.
                                    sendIcon.setColorFilter(-1);
                                    LinearLayout sendButton = UiFactory.createAlignedRow(activity, 0, 1, 17);
                                    sendButton.setPadding(activity.dp(2), activity.dp(2), activity.dp(2), activity.dp(2));
                                    sendButton.setBackground(activity.accentBackground(accent, 18, 238, 0.24F));
                                    sendButton.setElevation(activity.dp(4));
                                    LinearLayout sendContent = new LinearLayout(activity);
                                    // Orientation 0 is HORIZONTAL.
                                    sendContent.setOrientation(0);
                                    // Direction 1 is RTL, so the first child, the icon, sits on
                                    // the right of the label.
                                    sendContent.setLayoutDirection(1);
                                    sendContent.setGravity(17);
                                    sendContent.setPadding(activity.dp(15), 0, activity.dp(15), 0);
                                    sendContent.setBackground(activity.panelBackground(15, 205, 42, false));
                                    ViewGroup.MarginLayoutParams iconParams = new LinearLayout.LayoutParams(activity.dp(22),
                                            activity.dp(22));
                                    // In RTL the end margin lies on the icon's left, giving the
                                    // gap before the label.
                                    iconParams.setMarginEnd(activity.dp(11));
                                    sendContent.addView(sendIcon, iconParams);
                                    TextView sendLabel = new TextView(activity);
                                    sendLabel.setText("\u0627\u0631\u0633\u0627\u0644 \u067e\u0627\u0633\u062e");
                                    sendLabel.setTextColor(-1);
                                    sendLabel.setTextSize(14.0F);
                                    sendLabel.setTypeface(AppFonts.titleTypeface(activity));
                                    sendLabel.setGravity(17);
                                    sendContent.addView(sendLabel, new LinearLayout.LayoutParams(-2, -1));
                                    sendButton.addView(sendContent, new LinearLayout.LayoutParams(-1, -1));
                                    sendButton.setClickable(true);
                                    sendButton.setFocusable(true);
                                    activity.attachFocusHighlight(sendButton, 17);
                                    MainActivity.applyPressEffect(activity, sendButton, 18, 1.035F, sendButton.getElevation());
                                    // The send listener is given the button, the icon, the
                                    // activity and the submit task, with code 0.
                                    sendButton.setOnClickListener(new CommentDialogClickListener(sendButton, sendIcon, activity, submitTask, 0));
                                    layout.addView(sendButton, new LinearLayout.LayoutParams(-1, activity.dp(56)));
                                    Dialog dialog = new AlertDialog.Builder(activity).setView(layout).create();
                                    // The holder is filled before show(), so the submit task's
                                    // holder already holds the dialog once the dialog appears.
                                    dialogHolder.value = dialog;
                                    dialog.show();
                                    Object shownDialog = dialogHolder.value;
                                    // Styling runs after show(), on the dialog read back from the
                                    // holder.
                                    MainActivity.styleDialog(activity, (AlertDialog) shownDialog, layout, null, 560, false, 0.0F, 52);
                                    // Focus moves to the reply field only when the activity asks
                                    // for it.
                                    if (activity.shouldRequestFocus()) {
                                        focusTarget.requestFocus();
                                    }
                                }
                            } else {
                                Toast.makeText(activity,
                                        "\u0628\u062e\u0634 \u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627 \u0645\u0648\u0642\u062a\u0627\u064b \u0627\u0632 \u067e\u0646\u0644 \u0645\u062f\u06cc\u0631\u06cc\u062a \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0627\u0633\u062a",
                                        0).show();
                            }
                        } else {
                            Toast.makeText(activity,
                                    "\u0628\u062e\u0634 \u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627 \u0645\u0648\u0642\u062a\u0627\u064b \u0627\u0632 \u067e\u0646\u0644 \u0645\u062f\u06cc\u0631\u06cc\u062a \u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0627\u0633\u062a",
                                    0).show();
                        }
                        // Every reply-mode path, including the gate toasts and the login redirect,
                        // returns EmptyResult.instance.
                        return EmptyResult.instance;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is.
        throw (T) thrown;
    }
}
