/*
 * Supplies the button actions of PlayerActivity dialogs, chosen by kind. Each action first
 * dismisses the AlertDialog held in the shared ValueHolder and then acts on the activity. Kinds 0
 * and 2 leave the player, kind 1 confirms the start and either begins or restarts playback, kind 3
 * opens the room theme picker, and any other kind continues playback. The holder must already hold
 * the dialog when compute runs; an empty holder raises the uninitialized-property error for
 * dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.quadetor.app.PlayerActivity;
import ir.quadetor.app.ThemeColors;

public final class PlayerDialogAction implements Producer {

    public final int kind;
    /**
     * Read only inside compute, so the dialog can be stored in it after this action is
     * constructed.
     */
    public final ValueHolder dialogHolder;
    public final PlayerActivity activity;

    public PlayerDialogAction(ValueHolder valueHolder, PlayerActivity playerActivity, int i) {
        this.kind = i;
        this.dialogHolder = valueHolder;
        this.activity = playerActivity;
    }

    @Override
    public final Object compute() {
        switch (this.kind) {
            case 0:
                Object value = this.dialogHolder.value;
                if (value != null) {
                    ((AlertDialog) value).dismiss();
                    // Kinds 0 and 2 run the same steps.
                    this.activity.exitPlayer();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
            case 1:
                Object value2 = this.dialogHolder.value;
                if (value2 != null) {
                    ((AlertDialog) value2).dismiss();
                    PlayerActivity playerActivity = this.activity;
                    // The start is marked confirmed before the branch, so both a first start and a
                    // restart record it.
                    playerActivity.startConfirmed = true;
                    // playbackStarted separates the first start, which loads the source, from a
                    // later confirmation, which only seeks to the start and resumes.
                    if (!playerActivity.playbackStarted) {
                        playerActivity.playbackStarted = true;
                        // A first start always begins at position 0.
                        playerActivity.startPositionMs = 0;
                        // A guest follows the host's playback; the host follows no one.
                        playerActivity.followHostPlayback = !playerActivity.isHost;
                        playerActivity.playSource(playerActivity.currentSourceUrl);
                        // PlayerTask kind 15 runs 220 ms after playSource is called.
                        playerActivity.handler.postDelayed(new PlayerTask(playerActivity, 15), 220);
                        break;
                    } else {
                        playerActivity.seekToStart();
                        this.activity.resumePlayback();
                        break;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
            case 2:
                Object value3 = this.dialogHolder.value;
                if (value3 != null) {
                    ((AlertDialog) value3).dismiss();
                    this.activity.exitPlayer();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
            case 3:
                Object value4 = this.dialogHolder.value;
                if (value4 != null) {
                    ((AlertDialog) value4).dismiss();
                    PlayerActivity playerActivity2 = this.activity;
                    playerActivity2.getClass();
                    // Fourteen theme options, each pairing a key with the label shown on its card.
                    // The key is passed to themeColor, compared with backgroundKey and handed to
                    // the card's listener. List order is grid order, three cards per row.
                    Iterable options = ListUtils.listOf(new DialogOption[]{new DialogOption("simple", "ساده"), new DialogOption("purple_dream", "رویای بنفش"), new DialogOption("teal_mist", "مه آبی"), new DialogOption("golden", "طلایی"), new DialogOption("forest", "جنگل"), new DialogOption("pink_cloud", "رویای پونی"), new DialogOption("interstellar", "میان ستاره\u200cای"), new DialogOption("pony", "پونی"), new DialogOption("pizza", "پیتزا"), new DialogOption("darkness", "تاریکی"), new DialogOption("romantic_hearts", "عاشقانه"), new DialogOption("galaxy_nova", "کهکشانی"), new DialogOption("starlight", "ستاره\u200cای"), new DialogOption("aurora", "شفق قطبی")});
                    // Shared with every card's listener but filled only after all cards are built,
                    // so a listener can see the dialog only once it is stored.
                    ValueHolder holder = new ValueHolder();
                    LinearLayout root = new LinearLayout(playerActivity2);
                    // Orientation 1 is vertical.
                    root.setOrientation(1);
                    int outerPadding = playerActivity2.dp(12);
                    root.setPadding(outerPadding, outerPadding, outerPadding, outerPadding);
                    root.setBackground(playerActivity2.roundedBackground(24, 246, 82));
                    TextView title = new TextView(playerActivity2);
                    title.setText("تم و پس\u200cزمینه اتاق");
                    // -1 is opaque white as an ARGB int.
                    title.setTextColor(-1);
                    title.setTextSize(17.0f);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    // Gravity 5 is Gravity.RIGHT.
                    title.setGravity(5);
                    title.setPadding(0, 0, 0, playerActivity2.dp(8));
                    root.addView(title);
                    ScrollView scroll = new ScrollView(playerActivity2);
                    GridLayout grid = new GridLayout(playerActivity2);
                    grid.setColumnCount(3);
                    // Alignment mode 0 is GridLayout.ALIGN_BOUNDS.
                    grid.setAlignmentMode(0);
                    grid.setUseDefaultMargins(false);
                    for (DialogOption option : (Iterable<DialogOption>) options) {
                        Object themeKey = option.first;
                        Object themeName = option.second;
                        int accent = PlayerActivity.themeColor((String) themeKey);
                        LinearLayout card = new LinearLayout(playerActivity2);
                        card.setOrientation(1);
                        // Gravity 17 is Gravity.CENTER.
                        card.setGravity(17);
                        int padding = playerActivity2.dp(5);
                        card.setPadding(padding, padding, padding, padding);
                        // The card whose key equals backgroundKey is filled with the accent colour
                        // at alpha 72 of 255; every other card uses the neutral rounded
                        // background.
                        card.setBackground(((String) themeKey).equals(playerActivity2.backgroundKey) ? playerActivity2.roundedDrawable(Color.argb(72, Color.red(ThemeColors.accentColor(playerActivity2)), Color.green(ThemeColors.accentColor(playerActivity2)), Color.blue(ThemeColors.accentColor(playerActivity2))), 16, playerActivity2.accentColor()) : playerActivity2.roundedBackground(16, 205, 45));
                        // Only the host's cards take clicks and focus; for guests the grid is
                        // read-only, and a notice is added below it.
                        card.setClickable(playerActivity2.isHost);
                        card.setFocusable(playerActivity2.isHost);
                        playerActivity2.applyPressEffect(card, 16, 1.05f, 0.0f);
                        View swatch = new View(playerActivity2);
                        // Each swatch fades diagonally from the theme's accent colour to a fixed
                        // dark tone.
                        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{accent, Color.rgb(20, 21, 26)});
                        drawable.setCornerRadius((float) playerActivity2.dp(12));
                        swatch.setBackground(drawable);
                        // -1 is MATCH_PARENT, so the swatch fills the card width at a height of 55
                        // dp.
                        card.addView(swatch, new LinearLayout.LayoutParams(-1, playerActivity2.dp(55)));
                        TextView label = new TextView(playerActivity2);
                        label.setText((CharSequence) themeName);
                        label.setTextColor(-1);
                        label.setTextSize(10.0f);
                        label.setTypeface(Typeface.DEFAULT_BOLD);
                        label.setGravity(17);
                        card.addView(label, new LinearLayout.LayoutParams(-1, playerActivity2.dp(28)));
                        card.setOnClickListener(new ActionClickListener2(playerActivity2, (String) themeKey, holder, 13));
                        // Integer.MIN_VALUE is GridLayout.UNDEFINED, which lets the grid place
                        // cards in order, and weight 1 spreads spare space evenly across rows and
                        // columns.
                        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(GridLayout.spec(Integer.MIN_VALUE, 1.0f), GridLayout.spec(Integer.MIN_VALUE, 1.0f));
                        // Cards are 160 dp wide on large screens and 105 dp otherwise, and always
                        // 96 dp high.
                        lp.width = playerActivity2.dp(playerActivity2.isLargeScreen() ? 160 : 105);
                        lp.height = playerActivity2.dp(96);
                        int margin = playerActivity2.dp(4);
                        lp.setMargins(margin, margin, margin, margin);
                        grid.addView(card, lp);
                    }
                    scroll.addView(grid);
                    // Height 0 with weight 1 lets the scroll area take whatever space the title
                    // and any notice leave.
                    root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                    // Guests get a muted notice under the grid about why the cards do not respond.
                    if (!playerActivity2.isHost) {
                        TextView locked = new TextView(playerActivity2);
                        locked.setText("انتخاب تم فقط در اختیار میزبان VIP است");
                        locked.setTextColor(playerActivity2.mutedTextColor);
                        locked.setTextSize(10.0f);
                        locked.setGravity(17);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -2);
                        llp.topMargin = playerActivity2.dp(6);
                        root.addView(locked, llp);
                    }
                    AlertDialog create = new AlertDialog.Builder(playerActivity2).setView(root).create();
                    // The dialog is stored before show, so card listeners already see it by the
                    // time the first click can arrive.
                    holder.value = create;
                    Object value5 = holder.value;
                    if (value5 != null) {
                        ((AlertDialog) value5).show();
                        Object value6 = holder.value;
                        if (value6 != null) {
                            Window window = ((AlertDialog) value6).getWindow();
                            if (window != null) {
                                // A transparent window background lets the rounded corners of the
                                // root background show.
                                window.setBackgroundDrawable(new ColorDrawable(0));
                            }
                            Object value7 = holder.value;
                            if (value7 != null) {
                                Window window2 = ((AlertDialog) value7).getWindow();
                                if (window2 != null) {
                                    // Size is set after show. Width is 590 dp on large screens,
                                    // otherwise 90% of the screen width; height is 82% of the
                                    // screen height. For example, a 1080 px wide screen gives 972
                                    // px.
                                    window2.setLayout(playerActivity2.isLargeScreen() ? playerActivity2.dp(590) : (int) (((float) playerActivity2.getResources().getDisplayMetrics().widthPixels) * 0.9f), (int) (((float) playerActivity2.getResources().getDisplayMetrics().heightPixels) * 0.82f));
                                }
                                break;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("dialog");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
            default:
                Object value8 = this.dialogHolder.value;
                if (value8 != null) {
                    ((AlertDialog) value8).dismiss();
                    this.activity.continuePlayback();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
        }
        // Every path that does not throw returns EmptyResult.
        return EmptyResult.instance;
    }
}
