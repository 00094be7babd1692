/*
 * Runs one player screen action picked by action and builds the panels and dialogs those actions
 * open. Case 0 fills the settings panel with rows that each wrap a new PlayerActionTask, so every
 * tap comes back through compute with another number. Episodes, speed and members go through
 * showPanel, which reuses the panel if it is open, while the tracks, sleep-timer and chat dialogs
 * stand apart. Choices inside a dialog go into IntRef, ValueHolder and BooleanHolder cells shared
 * by row tags and click listeners, and the player's panelDialog, panelView, panelItems and
 * currentDialog fields record what is open. compute always returns EmptyResult.instance.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Rational;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AppFonts;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One action of the player's controls and panels.
 */
public final class PlayerActionTask implements Producer {
    public final PlayerActivity player;
    /**
     * Branch taken in compute: 0 settings panel, 1 lock toggle, 2 picture-in-picture, 3 tracks, 4
     * episodes, 5 speed, 6 sleep timer, 7 chat, 8 members, 9 invite, 10 room theme, 11 exitPlayer;
     * any other value does nothing.
     */
    public final int action;

    public PlayerActionTask(PlayerActivity player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public final Object compute() {
        PlayerActivity p = this.player;
        switch (this.action) {
            case 0: {
                // The settings panel: one row per action.
                ArrayList<TextView> rows = new ArrayList<>();
                rows.add(panelRow(p, Localizer.localize(p, "صدا و زیرنویس", "Audio and subtitles"), 3));
                // The episode row is offered only when the playlist has more than one entry.
                if (p.playlist.size() > 1) {
                    rows.add(panelRow(p, Localizer.localize(p, "قسمت‌ها و کیفیت‌ها", "Episodes and qualities"), 4));
                }
                rows.add(panelRow(p, Localizer.localize(p, "سرعت پخش", "Playback speed"), 5));
                rows.add(panelRow(p, Localizer.localize(p, "تایمر خواب", "Sleep timer"), 6));
                // Party rows appear only in a room; the last one reads End the party for the host
                // and Leave the room for a guest, but both run action 11.
                if (p.inRoom) {
                    rows.add(panelRow(p, Localizer.localize(p, "گفت‌وگو", "Chat"), 7));
                    rows.add(panelRow(p, Localizer.localize(p, "حاضران", "Members"), 8));
                    rows.add(panelRow(p, Localizer.localize(p, "دعوت دوستان", "Invite friends"), 9));
                    rows.add(panelRow(p, Localizer.localize(p, "تم اتاق", "Room theme"), 10));
                    rows.add(panelRow(p, p.isHost ? Localizer.localize(p, "پایان تماشای گروهی", "End the party") : Localizer.localize(p, "خروج از اتاق", "Leave the room"), 11));
                }
                rows.add(panelRow(p, Localizer.localize(p, "قفل صفحه", "Lock screen"), 1));
                // No picture-in-picture row in TV mode.
                if (!p.tvMode) {
                    rows.add(panelRow(p, Localizer.localize(p, "تصویر در تصویر", "Picture in picture"), 2));
                }
                showPanel(p, Localizer.localize(p, "تنظیمات پخش", "Playback settings"), rows);
                break;
            }
            case 1:
                // Toggles locked; unlocking also hides unlockOverlay and brings the controls back,
                // while locking only hides the controls.
                if (p.locked) {
                    p.locked = false;
                    p.unlockOverlay.setVisibility(View.GONE);
                    p.showControls();
                    p.showMessage(Localizer.localize(p, "قفل صفحه باز شد", "Screen unlocked"));
                } else {
                    p.locked = true;
                    p.hideControls();
                    p.showMessage(Localizer.localize(p, "صفحه قفل شد", "Screen locked"));
                }
                break;
            case 2:
                // 26 is Android 8.0, the first with picture-in-picture parameters.
                if (Build.VERSION.SDK_INT >= 26 && p.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)) {
                    p.hideControls();
                    // The window is always asked for at 16:9, whatever the video's shape; without
                    // the feature or below SDK 26 the tap does nothing.
                    AppUtils.enterPictureInPicture(p, AppUtils.createPictureInPictureParamsBuilder().setAspectRatio(new Rational(16, 9)).build());
                }
                break;
            case 3:
                showTracksDialog(p);
                break;
            case 4: {
                // Every row's listener gets the same posRef, starting at playlistIndex, and the
                // same rows list; that list is filled during this loop, so it holds every row by
                // the time any is tapped.
                IntRef posRef = new IntRef();
                posRef.element = p.playlistIndex;
                ArrayList<TextView> rows = new ArrayList<>();
                for (int i = 0; i < p.playlist.size(); i++) {
                    // Only the entry now playing starts highlighted.
                    TextView row = choiceRow(p, PlayerActivity.entryLabel(p, p.playlist.get(i)), i == p.playlistIndex);
                    row.setOnClickListener(new ListEntryClickListener(posRef, i, rows, p.playlist, p));
                    rows.add(row);
                }
                showPanel(p, Localizer.localize(p, "قسمت‌ها و کیفیت‌ها", "Episodes and qualities"), rows);
                break;
            }
            case 5: {
                // sel starts at index 2 and is replaced by the index whose speed equals the
                // current rate exactly; with no media player the rate counts as 1, and a rate
                // matching no entry keeps index 2.
                IntRef sel = new IntRef();
                sel.element = 2;
                float rate = p.mediaPlayer == null ? 1f : p.mediaPlayer.getRate();
                ArrayList<TextView> items = new ArrayList<>();
                LinearLayout chips = new LinearLayout(p);
                for (int i = 0; i < PlayerActivity.SPEEDS.length; i++) {
                    float speed = PlayerActivity.SPEEDS[i];
                    if (speed == rate) {
                        sel.element = i;
                    }
                    // Whole speeds drop the decimals: 2.0 shows as 2×, 1.5 as 1.5×.
                    TextView chip = chip(p, (speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed)) + "×");
                    chip.setOnClickListener(new SpeedChipClickListener(sel, i, items, p));
                    items.add(chip);
                    chips.addView(chip);
                }
                // Highlighting waits until after the first loop, because sel is final only once
                // every speed has been compared; each chip gets both the selected state and the
                // matching background.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == sel.element);
                    items.get(i).setBackground(i == sel.element ? p.accentBackground(999) : p.roundedBackground(999, 210, 52));
                }
                // The chip strip is wrapped and passed as the panel's single row.
                ScrollRowView row = new ScrollRowView(p);
                row.addView(chips);
                ArrayList<View> rows = new ArrayList<>();
                rows.add(row);
                showPanel(p, Localizer.localize(p, "سرعت پخش", "Playback speed"), rows);
                break;
            }
            case 6: {
                // showDialog fills dialogHolder only after all rows exist, so each option's task
                // reaches the dialog through this holder.
                ValueHolder dialogHolder = new ValueHolder();
                LinearLayout box = dialogBox(p, Localizer.localize(p, "تایمر خواب", "Sleep timer"));
                // 0 means off; the option equal to sleepMinutes starts selected, so a value
                // outside this list leaves none highlighted.
                for (int minutes : new int[]{0, 15, 30, 45, 60, 90}) {
                    String label = minutes == 0 ? Localizer.localize(p, "خاموش", "Off")
                            : Localizer.localize(p, MainActivity.toPersianDigits(String.valueOf(minutes)) + " دقیقه", minutes + " minutes");
                    TextView row = choiceRow(p, label, minutes == p.sleepMinutes);
                    row.setOnClickListener(new ClickListener(7, new ActionTask3(p, new DialogOption(minutes, label), dialogHolder, 9)));
                    box.addView(row);
                }
                showDialog(p, box, dialogHolder);
                break;
            }
            case 7:
                showChat(p);
                break;
            case 8: {
                ArrayList<TextView> rows = new ArrayList<>();
                // Entries that are not JSON objects are skipped; rows get no click listener, so
                // the list is for reading only.
                for (int i = 0; i < p.partyMembers.length(); i++) {
                    JSONObject member = p.partyMembers.optJSONObject(i);
                    if (member != null) {
                        // Any role other than host is labelled as guest.
                        String role = "host".equals(member.optString("role")) ? Localizer.localize(p, "میزبان", "Host") : Localizer.localize(p, "مهمان", "Guest");
                        String me = member.optBoolean("is_me") ? Localizer.localize(p, " (شما)", " (you)") : "";
                        rows.add(choiceRow(p, member.optString("username") + me + " • " + role, false));
                    }
                }
                showPanel(p, Localizer.localize(p, "حاضران", "Members"), rows);
                break;
            }
            case 9: {
                // Shares inviteUrl, or the room code when the URL is blank, through the system
                // chooser.
                String link = StringUtils.isBlank(p.inviteUrl) ? p.roomCode : p.inviteUrl;
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, Localizer.localize(p, "با هم تماشا کنیم: ", "Let's watch together: ") + link);
                p.startActivity(Intent.createChooser(send, Localizer.localize(p, "دعوت دوستان", "Invite friends")));
                break;
            }
            case 10: {
                // PlayerDialogAction 3 closes the dialog in the holder (this panel) before it opens.
                ValueHolder panel = new ValueHolder();
                panel.value = p.panelDialog;
                new PlayerDialogAction(panel, p, 3).compute();
                break;
            }
            case 11:
                p.exitPlayer();
                break;
            default:
                break;
        }
        return EmptyResult.instance;
    }

    // The chat: the player's message list (filled by the poll even while closed), a text field with
    // its send button, and the stickers button.
    private static void showChat(PlayerActivity p) {
        LinearLayout box = dialogBox(p, Localizer.localize(p, "گفت‌وگو", "Chat"));
        // chatScrollView is one view the player keeps across openings; a view may have only one
        // parent, so it is detached from the last dialog first, or addView would throw
        // IllegalStateException.
        if (p.chatScrollView.getParent() != null) {
            ((ViewGroup) p.chatScrollView.getParent()).removeView(p.chatScrollView);
        }
        // The message list is fixed at 260dp high and fills the width.
        box.addView(p.chatScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, p.dp(260)));
        LinearLayout inputRow = new LinearLayout(p);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(0, p.dp(8), 0, 0);
        EditText input = new EditText(p);
        input.setHint(Localizer.localize(p, "پیام…", "Message…"));
        input.setTextColor(Color.WHITE);
        input.setHintTextColor(p.mutedTextColor);
        input.setTextSize(14.0f);
        input.setSingleLine(true);
        // Width 0 with weight 1 lets the field take whatever width the two chips leave.
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView stickers = chip(p, Localizer.localize(p, "استیکر", "Stickers"));
        stickers.setOnClickListener(v -> ApiClient.enqueue(new PlayerResultTransformer(p, 1), new PreloadTask(p, 4)));
        inputRow.addView(stickers);
        TextView send = chip(p, Localizer.localize(p, "ارسال", "Send"));
        send.setBackground(p.accentBackground(999));
        send.setOnClickListener(new ActionClickListener3(input, p));
        inputRow.addView(send);
        // With chat disabled the input row is hidden, so the dialog only shows messages.
        if (!p.chatEnabled) {
            inputRow.setVisibility(View.GONE);
        }
        box.addView(inputRow);
        AlertDialog dialog = new AlertDialog.Builder(p).setView(box).create();
        p.chatDialog = dialog;
        dialog.show();
        // Opening the chat counts every message as read, so the badge is reset right after show().
        p.unreadMessageCount = 0;
        p.refreshChatBadge();
        // Posted to the list's queue, so PlayerTask 17 runs later on the main thread, after this
        // method and dialog.show() have returned.
        p.chatScrollView.post(new PlayerTask(p, 17));
    }

    // The audio and subtitles dialog: nothing changes until Apply (SubtitleApplyListener) reads the holders.
    private static void showTracksDialog(PlayerActivity p) {
        // Every cell starts from the player's current value, so the dialog opens showing the saved
        // settings.
        IntRef colorRef = new IntRef();
        colorRef.element = p.subtitleTextColor;
        ValueHolder background = new ValueHolder();
        background.value = p.subtitleBackgroundMode;
        ValueHolder font = new ValueHolder();
        font.value = p.subtitleFontMode;
        IntRef scaleRef = new IntRef();
        scaleRef.element = p.subtitleScale;
        IntRef positionRef = new IntRef();
        positionRef.element = p.subtitlePosition;
        IntRef delayRef = new IntRef();
        delayRef.element = p.subtitleDelayMs;
        BooleanHolder enabledRef = new BooleanHolder();
        enabledRef.value = p.subtitleEnabled;
        IntRef audioRef = new IntRef();
        // audioRef and subtitleRef hold the track ids the player reports as current; the Off row
        // counts a negative subtitle id as off.
        audioRef.element = p.callIntGetter("getAudioTrack");
        IntRef subtitleRef = new IntRef();
        subtitleRef.element = p.callIntGetter("getSpuTrack");
        ValueHolder dialogHolder = new ValueHolder();
        LinearLayout box = dialogBox(p, Localizer.localize(p, "صدا و زیرنویس", "Audio and subtitles"));

        box.addView(sectionLabel(p, Localizer.localize(p, "صدا", "Audio")));
        LinearLayout audioList = new LinearLayout(p);
        audioList.setOrientation(LinearLayout.VERTICAL);
        // Audio has no "off" row, so its rows count as chosen by the id alone.
        BooleanHolder always = new BooleanHolder();
        always.value = true;
        for (PlayerActivity.SpuTrack track : p.getTracks("getAudioTracks")) {
            // Tracks with a negative id get no row, in both lists.
            if (track.id >= 0) {
                TextView row = choiceRow(p, trackName(track), false);
                row.setTag(new ActionTask3(always, audioRef, track, 8));
                row.setOnClickListener(new ClickListener(7, new ActionTask3(audioRef, track, audioList, 6)));
                audioList.addView(row);
            }
        }
        box.addView(audioList);

        box.addView(sectionLabel(p, Localizer.localize(p, "زیرنویس", "Subtitles")));
        LinearLayout subtitleList = new LinearLayout(p);
        subtitleList.setOrientation(LinearLayout.VERTICAL);
        TextView off = choiceRow(p, Localizer.localize(p, "خاموش", "Off"), false);
        // Off counts as chosen when subtitles are disabled or no subtitle id is set.
        off.setTag((Producer) () -> !enabledRef.value || subtitleRef.element < 0);
        off.setOnClickListener(new ClickListener(7, new ActionTask3(enabledRef, subtitleRef, subtitleList, 7)));
        subtitleList.addView(off);
        for (PlayerActivity.SpuTrack track : p.getTracks("getSpuTracks")) {
            if (track.id >= 0) {
                TextView row = choiceRow(p, trackName(track), false);
                row.setTag(new ActionTask3(enabledRef, subtitleRef, track, 8));
                row.setOnClickListener(new ClickListener(1, new ActionTask(enabledRef, subtitleRef, track, subtitleList, 2)));
                subtitleList.addView(row);
            }
        }
        box.addView(subtitleList);
        // Each list is refreshed once all its rows are in place, the same call the colour and chip
        // handlers make after every tap.
        PlayerActivity.refreshTrackList(audioList);
        PlayerActivity.refreshTrackList(subtitleList);

        box.addView(sectionLabel(p, Localizer.localize(p, "رنگ متن", "Text colour")));
        LinearLayout colors = new LinearLayout(p);
        // Seven swatches; each lambda captures its own loop colour, so a tap stores exactly that
        // value in colorRef and re-runs the refresh over the swatch row.
        for (int color : new int[]{Color.WHITE, -256, Color.BLACK, -65536, -16776961, -16711936, Color.rgb(255, 193, 7)}) {
            TextView swatch = chip(p, "Aa");
            swatch.setTextColor(color);
            swatch.setTypeface(Typeface.DEFAULT_BOLD);
            // Black text gets a white shadow so its letters stay visible on the chip.
            if (color == Color.BLACK) {
                swatch.setShadowLayer(4f, 0f, 0f, Color.WHITE);
            }
            swatch.setTag((Producer) () -> colorRef.element == color);
            swatch.setOnClickListener(v -> {
                colorRef.element = color;
                PlayerActivity.refreshTrackList(colors);
            });
            colors.addView(swatch);
        }
        box.addView(chipRow(p, colors));

        box.addView(sectionLabel(p, Localizer.localize(p, "پس‌زمینه", "Background")));
        LinearLayout backgrounds = new LinearLayout(p);
        // modes and modeLabels are parallel arrays; a new mode needs its label at the same index,
        // or modeLabels[i] throws ArrayIndexOutOfBoundsException.
        String[] modes = {"transparent", "black", "white", "yellow", "red", "blue", "pink"};
        String[] modeLabels = {Localizer.localize(p, "شفاف", "Clear"), Localizer.localize(p, "مشکی", "Black"), Localizer.localize(p, "سفید", "White"),
                Localizer.localize(p, "زرد", "Yellow"), Localizer.localize(p, "قرمز", "Red"), Localizer.localize(p, "آبی", "Blue"), Localizer.localize(p, "صورتی", "Pink")};
        for (int i = 0; i < modes.length; i++) {
            String mode = modes[i];
            backgrounds.addView(valueChip(p, modeLabels[i], background, mode, backgrounds));
        }
        box.addView(chipRow(p, backgrounds));

        box.addView(sectionLabel(p, Localizer.localize(p, "فونت", "Font")));
        LinearLayout fonts = new LinearLayout(p);
        // One chip per entry of AppFonts.fonts, storing provider.key in the font cell.
        for (AppFonts.FontProvider provider : AppFonts.fonts) {
            fonts.addView(valueChip(p, provider.label, font, provider.key, fonts));
        }
        box.addView(chipRow(p, fonts));

        // Size moves by 10 within 80 to 170, position by 10 within 0 to 200, and delay by 250
        // within -10000 to 10000 milliseconds.
        box.addView(stepper(p, Localizer.localize(p, "اندازه", "Size"), scaleRef, 80, 170, 10, "%"));
        box.addView(stepper(p, Localizer.localize(p, "فاصله از پایین", "Position"), positionRef, 0, 200, 10, ""));
        box.addView(stepper(p, Localizer.localize(p, "تأخیر زیرنویس", "Subtitle delay"), delayRef, -10000, 10000, 250, " ms"));

        TextView apply = chip(p, Localizer.localize(p, "اعمال", "Apply"));
        apply.setBackground(p.accentBackground(999));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, p.dp(46));
        lp.topMargin = p.dp(14);
        box.addView(apply, lp);
        // The apply listener is attached after showDialog so the dialog object can be passed to
        // it.
        AlertDialog dialog = showDialog(p, box, dialogHolder);
        apply.setOnClickListener(new SubtitleApplyListener(colorRef, p, background, font, scaleRef, positionRef, delayRef, enabledRef, audioRef, subtitleRef, dialog));
    }

    /**
     * A blank name becomes Track plus the id, e.g. id 3 gives Track 3.
     */
    private static String trackName(PlayerActivity.SpuTrack track) {
        return StringUtils.isBlank(track.name) ? "Track " + track.id : track.name;
    }

    /**
     * The chip's tag reports chosen when holder equals value; a tap stores value and refreshes the
     * whole row rather than this chip alone.
     */
    private static TextView valueChip(PlayerActivity p, String label, ValueHolder holder, String value, LinearLayout row) {
        TextView chip = chip(p, label);
        chip.setTag((Producer) () -> value.equals(holder.value));
        chip.setOnClickListener(v -> {
            holder.value = value;
            PlayerActivity.refreshTrackList(row);
        });
        return chip;
    }

    /**
     * Each − or + tap moves ref by step, stops at min or max, then rewrites the value text; e.g.
     * size 160 with step 10: + gives 170, another + stays 170 because max is 170.
     */
    private static LinearLayout stepper(PlayerActivity p, String label, IntRef ref, int min, int max, int step, String unit) {
        LinearLayout row = new LinearLayout(p);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, p.dp(10), 0, 0);
        TextView name = sectionLabel(p, label);
        // The top and bottom padding from sectionLabel is cleared so the label sits level with the
        // buttons.
        name.setPadding(0, 0, 0, 0);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        TextView value = new TextView(p);
        value.setText(ref.element + unit);
        value.setTextColor(Color.WHITE);
        value.setTextSize(14.0f);
        value.setGravity(Gravity.CENTER);
        TextView less = chip(p, "−");
        less.setBackground(p.roundedBackground(999, 210, 52));
        less.setOnClickListener(v -> {
            ref.element = Math.max(min, ref.element - step);
            value.setText(ref.element + unit);
        });
        TextView more = chip(p, "+");
        more.setBackground(p.roundedBackground(999, 210, 52));
        more.setOnClickListener(v -> {
            ref.element = Math.min(max, ref.element + step);
            value.setText(ref.element + unit);
        });
        row.addView(less);
        row.addView(value, new LinearLayout.LayoutParams(p.dp(84), ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(more);
        return row;
    }

    // Shows rows in the settings panel: in the open one, or in a new one.
    private static void showPanel(PlayerActivity p, String heading, List<? extends View> rows) {
        // The box is built the same way whether the panel is reused or new.
        LinearLayout box = dialogBox(p, heading);
        for (View row : rows) {
            box.addView(row);
        }
        // When the panel is showing, its ScrollView is emptied and refilled, keeping the dialog
        // and its listeners; panelView must be that dialog's ScrollView for the cast to hold.
        if (p.panelDialog != null && p.panelDialog.isShowing()) {
            ScrollView scroll = (ScrollView) p.panelView;
            scroll.removeAllViews();
            scroll.addView(box);
            // panelItems is updated in both branches so it always lists the rows now on screen.
            p.panelItems = rows;
            // Focus is moved into the new content, since the views that had it were removed.
            p.focusDialogContent(scroll);
            return;
        }
        ScrollView scroll = new ScrollView(p);
        scroll.addView(box);
        AlertDialog dialog = new AlertDialog.Builder(p).setView(scroll).create();
        dialog.setOnShowListener(new DialogShowListener(dialog, p, scroll));
        // Show and dismiss listeners are attached only here, when a new panel is made; reuse keeps
        // the first ones.
        dialog.setOnDismissListener(new DismissHandler(p, 1));
        p.panelDialog = dialog;
        p.panelView = scroll;
        p.panelItems = rows;
        dialog.show();
    }

    /**
     * A separate dialog, not the panel: holder and currentDialog get it before show(), and the
     * same object is returned.
     */
    private static AlertDialog showDialog(PlayerActivity p, LinearLayout box, ValueHolder dialogHolder) {
        ScrollView scroll = new ScrollView(p);
        scroll.addView(box);
        AlertDialog dialog = new AlertDialog.Builder(p).setView(scroll).create();
        dialogHolder.value = dialog;
        dialog.setOnShowListener(new DialogShowListener(dialog, p, scroll));
        dialog.setOnDismissListener(new DismissListener(p, dialogHolder, 3));
        p.currentDialog = dialog;
        dialog.show();
        return dialog;
    }

    /**
     * Every panel and dialog here starts from this padded, rounded box with a bold heading;
     * callers add their rows below it.
     */
    private static LinearLayout dialogBox(PlayerActivity p, String heading) {
        LinearLayout box = new LinearLayout(p);
        box.setOrientation(LinearLayout.VERTICAL);
        int padding = p.dp(14);
        box.setPadding(padding, padding, padding, padding);
        box.setBackground(p.roundedBackground(24, 246, 82));
        TextView title = new TextView(p);
        title.setText(heading);
        title.setTextColor(Color.WHITE);
        title.setTextSize(17.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, 0, 0, p.dp(8));
        box.addView(title);
        return box;
    }

    private static TextView sectionLabel(PlayerActivity p, String text) {
        TextView label = new TextView(p);
        label.setText(text);
        label.setTextColor(p.mutedTextColor);
        label.setTextSize(13.0f);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setPadding(0, p.dp(12), 0, p.dp(2));
        return label;
    }

    /**
     * Only sets the first highlight; a later change must update both the selected state and the
     * background, as the speed chips do.
     */
    private static TextView choiceRow(PlayerActivity p, String label, boolean selected) {
        TextView row = new TextView(p);
        row.setText(label);
        row.setTextColor(Color.WHITE);
        row.setTextSize(15.0f);
        row.setPadding(p.dp(16), p.dp(12), p.dp(16), p.dp(12));
        row.setSelected(selected);
        row.setBackground(selected ? p.accentBackground(16) : p.roundedBackground(16, 205, 45));
        p.applyPressEffect(row, 16, 1.03f, 0.0f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = p.dp(6);
        row.setLayoutParams(lp);
        return row;
    }

    /**
     * Rounded pill used for swatches, buttons and chips; its end margin spaces chips out in a row.
     */
    private static TextView chip(PlayerActivity p, String text) {
        TextView chip = new TextView(p);
        chip.setText(text);
        chip.setTextColor(Color.WHITE);
        chip.setTextSize(14.0f);
        chip.setGravity(Gravity.CENTER);
        chip.setPadding(p.dp(14), p.dp(8), p.dp(14), p.dp(8));
        chip.setBackground(p.roundedBackground(999, 210, 52));
        p.applyPressEffect(chip, 999, 1.06f, 0.0f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(p.dp(6));
        chip.setLayoutParams(lp);
        return chip;
    }

    /**
     * Refreshes the chips before wrapping them, so the row is marked from the start.
     */
    private static ScrollRowView chipRow(PlayerActivity p, LinearLayout chips) {
        PlayerActivity.refreshTrackList(chips);
        ScrollRowView row = new ScrollRowView(p);
        row.addView(chips);
        return row;
    }

    /**
     * Settings row: a tap builds a fresh PlayerActionTask with the given action number.
     */
    private static TextView panelRow(PlayerActivity p, String label, int action) {
        TextView row = new TextView(p);
        row.setText(label);
        row.setTextColor(Color.WHITE);
        row.setTextSize(15.0f);
        row.setPadding(p.dp(16), p.dp(12), p.dp(16), p.dp(12));
        row.setBackground(p.roundedBackground(16, 205, 45));
        p.applyPressEffect(row, 16, 1.03f, 0.0f);
        // Episodes and speed show their lists in the panel itself, so those rows leave it open; the
        // other rows close it and do nothing while the screen is locked.
        if (action == 4 || action == 5) {
            row.setOnClickListener(new ClickListener(8, new PlayerActionTask(p, action)));
        } else {
            row.setOnClickListener(new ActionClickListener3(p, new PlayerActionTask(p, action), 13));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = p.dp(6);
        row.setLayoutParams(lp);
        return row;
    }
}
