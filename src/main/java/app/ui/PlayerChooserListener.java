/*
 * Handles one click on a media item's action, whose mode is fixed by constructor flags: open the
 * stream tab, start playback, or download. The play path records the item and may redirect to the
 * stream tab. Otherwise it trims a long source list around the selected source, turns the
 * remaining sources into a track payload and shows a player chooser dialog with a built-in option
 * and three external ones. The launch listeners get a shared ValueHolder before the dialog exists,
 * and the holder is filled right after creation so they can dismiss the dialog when clicked.
 * Checked exceptions from JSON building are rethrown unchecked.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.quadetor.app.AppFonts;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.R;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerChooserListener implements View.OnClickListener {
    /**
     * The flags are checked in the order openStreamTab, play, download, and the first true one
     * decides the action; openDownloadTab matters only on the download path.
     */
    public final boolean openStreamTab;
    public final MainActivity activity;
    public final JSONObject item;
    public final boolean play;
    public final JSONObject extra;
    /**
     * Source entries are JSONObjects with optional season, episode, quality, type and label fields
     * plus whatever getLinkUrl reads; selectedIndex points into this list before any trimming.
     */
    public final List sources;
    public final int selectedIndex;
    public final boolean download;
    public final boolean openDownloadTab;

    public PlayerChooserListener(boolean openStreamTab, MainActivity activity, JSONObject item, boolean play,
            JSONObject extra, List sources, int selectedIndex, boolean download, boolean openDownloadTab) {
        this.openStreamTab = openStreamTab;
        this.activity = activity;
        this.item = item;
        this.play = play;
        this.extra = extra;
        this.sources = sources;
        this.selectedIndex = selectedIndex;
        this.download = download;
        this.openDownloadTab = openDownloadTab;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        try {
            MainActivity mainActivity = this.activity;
            // Opening the stream tab takes priority over every other flag and leaves the current
            // dialog as it is.
            if (this.openStreamTab) {
                mainActivity.openTab("stream");
                return;
            }
            JSONObject jSONObject = this.item;
            JSONObject jSONObject2 = this.extra;
            if (this.play) {
                // An empty item object is not recorded, but playback still continues.
                if (jSONObject.length() > 0) {
                    mainActivity.recordItem(jSONObject, jSONObject2);
                }
                // When the activity says this item belongs in the stream tab, the open dialog is
                // closed and the field cleared first, so it does not stay over the tab.
                if (mainActivity.shouldRedirect(jSONObject, "stream")) {
                    Dialog dialog = mainActivity.currentDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mainActivity.currentDialog = null;
                    mainActivity.openTab("stream");
                    return;
                }
                List list = this.sources;
                // With no sources there is nothing to play, so the method returns; unlike the
                // redirect case, the current dialog stays open.
                if (list.isEmpty()) {
                    return;
                }
                // The previous dialog is closed and the field cleared before the chooser is built,
                // so a later blank-link warning appears with no dialog open.
                Dialog dialog2 = mainActivity.currentDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                }
                mainActivity.currentDialog = null;
                // The requested index is passed through MathUtils.clamp with bounds 0 and size-1,
                // so an out-of-range selectedIndex still picks a source; season and episode
                // default to 0 when absent.
                int clampedIndex = MathUtils.clamp(selectedIndex, 0, list.size() - 1);
                JSONObject jSONObject3 = (JSONObject) list.get(clampedIndex);
                int optInt = jSONObject3.optInt("season", 0);
                int optInt2 = jSONObject3.optInt("episode", 0);
                // Long source lists are trimmed to the entries around the selected one
                if (list.size() > 120) {
                    // With a known episode the trim filters by episode number; with episode 0 it
                    // falls back to a window of list positions.
                    if (optInt2 > 0) {
                        ArrayList nearby = new ArrayList<>();
                        for (Object candidate : list) {
                            JSONObject jSONObject4 = (JSONObject) candidate;
                            int optInt3 = jSONObject4.optInt("season", 0);
                            int optInt4 = jSONObject4.optInt("episode", 0);
                            // Kept entries share the selected season and have an episode from one
                            // before the selected one to fourteen after it. For example, season 2
                            // episode 5 keeps season-2 entries with episodes 4 through 19, and for
                            // episode 1 the lower bound 0 is raised to 1, giving 1 through 15.
                            // Entries without an episode count as 0 and are dropped.
                            if (optInt3 == optInt) {
                                int firstEpisode = optInt2 - 1;
                                if (firstEpisode < 1) {
                                    firstEpisode = 1;
                                }
                                if (optInt4 <= optInt2 + 14 && firstEpisode <= optInt4) {
                                    nearby.add(candidate);
                                }
                            }
                        }
                        // The filtered entries go through CollectionUtils.take with 120, and the
                        // result replaces the working list.
                        ArrayList arrayList = CollectionUtils.toMutableList(CollectionUtils.take(nearby, 120));
                        list = arrayList;
                        boolean selectedKept = false;
                        // Sources are matched by link URL, not by object identity. If no entry
                        // with the selected URL is in the result, the selected source is put back
                        // at the front so the chooser can still start on it.
                        for (Object candidate : arrayList) {
                            if (Objects.equals(MainActivity.getLinkUrl((JSONObject) candidate), MainActivity.getLinkUrl(jSONObject3))) {
                                selectedKept = true;
                                break;
                            }
                        }
                        if (!selectedKept) {
                            arrayList.add(0, jSONObject3);
                        }
                    } else {
                        // Without an episode number the window spans from 40 positions before the
                        // selected index to 80 after it, cut to the list bounds. For example,
                        // index 10 of 200 gives positions 0 to 89, and index 190 of 200 gives 150
                        // to 199.
                        int max = clampedIndex - 40;
                        int from = max < 0 ? 0 : max;
                        int to = clampedIndex + 80;
                        int size = list.size();
                        // subList returns a view backed by the sources list, not a copy.
                        list = list.subList(from, to > size ? size : to);
                    }
                }
                // The selected source's position is looked up again in the trimmed list by link
                // URL, and the first match wins; if nothing matches, the first entry is used,
                // which is also where a re-inserted selected source sits.
                int i4 = 0;
                while (true) {
                    if (i4 >= list.size()) {
                        i4 = -1;
                        break;
                    }
                    if (Objects.equals(MainActivity.getLinkUrl((JSONObject) list.get(i4)), MainActivity.getLinkUrl(jSONObject3))) {
                        break;
                    }
                    i4++;
                }
                if (i4 < 0) {
                    i4 = 0;
                }
                // The source that is launched is the trimmed-list entry at that position, which
                // has the selected URL whenever a match was found.
                JSONObject jSONObject4 = (JSONObject) list.get(i4);
                // The title falls back from title_fa to title, and then to a localized default.
                String optString = jSONObject.optString("title_fa");
                if (StringUtils.isBlank(optString)) {
                    optString = jSONObject.optString("title");
                }
                if (StringUtils.isBlank(optString)) {
                    optString = Localizer.localize(mainActivity, "\u067e\u062e\u0634 \u0622\u0646\u0644\u0627\u06cc\u0646", "Online playback");
                }
                // Each remaining source becomes one track carrying its URL, the shared title, its
                // labels and audio flag, season and episode as strings, and a progress key the
                // activity builds from the item and that source.
                JSONArray jSONArray = new JSONArray();
                for (JSONObject jSONObject5 : (List<JSONObject>) list) {
                    JSONObject jSONObject6 = new JSONObject();
                    jSONObject6.put("url", MainActivity.getLinkUrl(jSONObject5));
                    jSONObject6.put("title", optString);
                    jSONObject6.put("quality", jSONObject5.optString("quality"));
                    jSONObject6.put("type", jSONObject5.optString("type"));
                    jSONObject6.put("label", jSONObject5.optString("label"));
                    jSONObject6.put("display_label", jSONObject5.optString("display_label"));
                    jSONObject6.put("type_fa", jSONObject5.optString("type_fa"));
                    jSONObject6.put("is_audio", jSONObject5.optBoolean("is_audio", false));
                    jSONObject6.put("season", jSONObject5.optString("season"));
                    jSONObject6.put("episode", jSONObject5.optString("episode"));
                    jSONObject6.put("progress_key", mainActivity.getProgressKey(jSONObject, jSONObject5));
                    jSONArray.put(jSONObject6);
                }
                // This payload is for the built-in player. Its selectedIndex indexes the tracks
                // array because both were built from the same trimmed list.
                JSONObject jSONObject7 = new JSONObject();
                jSONObject7.put("video", MainActivity.getLinkUrl(jSONObject4));
                jSONObject7.put("title", optString);
                jSONObject7.put("selectedIndex", i4);
                jSONObject7.put("tracks", jSONArray);
                // A blank launch URL is reported as a warning and no chooser is shown.
                if (StringUtils.isBlank(MainActivity.getLinkUrl(jSONObject4))) {
                    MessageUtils.show(mainActivity, Localizer.localize(mainActivity,
                            "\u0644\u06cc\u0646\u06a9 \u0627\u0635\u0644\u06cc \u067e\u062e\u0634 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a.",
                            "The original playback link is unavailable."), MessageUtils.MessageType.WARNING);
                    return;
                }
                // Holds the chooser dialog for the close button and the launch listeners. It stays
                // empty until the dialog is created below, so those listeners can only use it at
                // click time.
                ValueHolder dialogHolder = new ValueHolder<>();
                ThemeColors.Theme b = ThemeColors.current(mainActivity);
                // The subtitle label falls back from display_label to quality, then label, then a
                // localized default.
                String optString2 = jSONObject4.optString("display_label");
                if (StringUtils.isBlank(optString2)) {
                    optString2 = jSONObject4.optString("quality");
                }
                if (StringUtils.isBlank(optString2)) {
                    optString2 = jSONObject4.optString("label");
                }
                if (StringUtils.isBlank(optString2)) {
                    optString2 = Localizer.localize(mainActivity,
                            "\u0646\u0633\u062e\u0647 \u0627\u0646\u062a\u062e\u0627\u0628\u200c\u0634\u062f\u0647",
                            "Selected version");
                }
                // The resume text comes from the activity's stored position for this item and
                // source; when it is blank, the built-in option shows a general description
                // instead.
                String resumePosition = MainActivity.formatPosition(mainActivity.getResumePosition(jSONObject, jSONObject4));
                // Each lookup yields a package name or null, and null switches the summary text of
                // the matching external option.
                String vlcPackage = mainActivity.findInstalledPackage("org.videolan.vlc");
                String mxPackage = mainActivity.findInstalledPackage("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.pro");
                // The content column gets padding and a panel background, followed by a small
                // rounded bar centered horizontally at the top.
                LinearLayout content = UiFactory.createCenteredRow(mainActivity, 1, 1);
                content.setPadding(mainActivity.dp(16), mainActivity.dp(10), mainActivity.dp(16), mainActivity.dp(22));
                content.setBackground(mainActivity.panelBackground(30, 252, 78, true));
                View view = new View(mainActivity);
                view.setBackground(mainActivity.roundedBackground(Color.argb(92, 255, 255, 255), mainActivity.dp(999), 0));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mainActivity.dp(44), mainActivity.dp(4));
                layoutParams.gravity = 1;
                layoutParams.bottomMargin = mainActivity.dp(10);
                content.addView(view, layoutParams);
                // The header row is laid out right-to-left and vertically centered. It holds a
                // right-aligned column, with a title of up to two lines and a one-line subtitle of
                // version label and title, and then a round close button.
                LinearLayout linearLayout = new LinearLayout(mainActivity);
                linearLayout.setOrientation(0);
                linearLayout.setLayoutDirection(1);
                linearLayout.setGravity(16);
                LinearLayout T12 = new LinearLayout(mainActivity);
                T12.setOrientation(1);
                T12.setGravity(5);
                TextView textView = new TextView(mainActivity);
                UiFactory.setLocalizedText(mainActivity, "\u0627\u0646\u062a\u062e\u0627\u0628 \u067e\u0644\u06cc\u0631", "Choose player",
                        textView, -1);
                textView.setTextSize(19.0f);
                AppFonts fonts = AppFonts.instance;
                textView.setTypeface(fonts.titleTypeface(mainActivity));
                textView.setGravity(5);
                textView.setMaxLines(2);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLineSpacing(mainActivity.dp(2), 1.02f);
                T12.addView(textView);
                TextView textView2 = new TextView(mainActivity);
                textView2.setText(optString2 + " \u2022 " + optString);
                textView2.setTextColor(b.mutedTextColor);
                textView2.setTextSize(10.4f);
                textView2.setGravity(5);
                textView2.setMaxLines(1);
                textView2.setEllipsize(TextUtils.TruncateAt.END);
                textView2.setPadding(0, mainActivity.dp(4), 0, 0);
                linearLayout.addView(T12, UiFactory.addWithParams(T12, textView2, 0, -2, 1.0f));
                TextView textView3 = new TextView(mainActivity);
                textView3.setText("\u00d7");
                textView3.setTextColor(-1);
                textView3.setTextSize(23.0f);
                textView3.setTypeface(Typeface.DEFAULT_BOLD);
                textView3.setGravity(17);
                textView3.setBackground(mainActivity.panelBackground(999, 190, 40, false));
                textView3.setClickable(true);
                textView3.setFocusable(true);
                // The close button dismisses whatever dialog the holder has when it is clicked.
                textView3.setOnClickListener(new DialogDismissClickListener(dialogHolder, 7));
                ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(mainActivity.dp(40), mainActivity.dp(40));
                marginLayoutParams.setMarginStart(mainActivity.dp(10));
                linearLayout.addView(textView3, marginLayoutParams);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams2.bottomMargin = mainActivity.dp(16);
                content.addView(linearLayout, layoutParams2);
                String builtInSummary = !StringUtils.isBlank(resumePosition)
                        ? UiFactory.concat(Localizer.localize(mainActivity, "\u0627\u062f\u0627\u0645\u0647 \u0627\u0632 ", "Resume from "), resumePosition)
                        : Localizer.localize(mainActivity,
                        "\u067e\u0644\u06cc\u0631 \u062f\u0627\u062e\u0644\u06cc\u060c \u0632\u06cc\u0631\u0646\u0648\u06cc\u0633 \u0648 \u0627\u062f\u0627\u0645\u0647 \u062a\u0645\u0627\u0634\u0627",
                        "Built-in player, subtitles and progress");
                String playTitle = Localizer.localize(mainActivity,
                        "\u067e\u062e\u0634 \u0628\u0627 \u0628\u0627\u0646\u06a9 \u0645\u0648\u0648\u06cc",
                        "Play with BankMovie");
                // The built-in option launches with the full payload, including every track; its
                // summary is the resume text when there is one.
                PlaybackLauncher playbackLauncher = new PlaybackLauncher(dialogHolder, mainActivity, jSONObject, jSONObject4, optString, jSONObject7);
                LinearLayout builtInOption = MainActivity.createPlayerOption(b, mainActivity, R.drawable.bankmovie_mark_transparent, playTitle,
                        builtInSummary, null, b.accentColor, true, false, playbackLauncher, 288);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams3.bottomMargin = mainActivity.dp(16);
                content.addView(builtInOption, layoutParams3);
                TextView textView4 = new TextView(mainActivity);
                UiFactory.setLocalizedText(mainActivity, "\u067e\u0644\u06cc\u0631\u0647\u0627\u06cc \u062e\u0627\u0631\u062c\u06cc",
                        "EXTERNAL PLAYERS", textView4, b.mutedTextColor);
                textView4.setTextSize(10.5f);
                textView4.setTypeface(fonts.titleTypeface(mainActivity));
                textView4.setGravity(5);
                textView4.setLetterSpacing(0.04f);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams4.bottomMargin = mainActivity.dp(8);
                content.addView(textView4, layoutParams4);
                // The first external option launches only the chosen source through VlcLaunchTask
                // mode 0 and receives the detected package or null.
                LinearLayout vlcOption = MainActivity.createPlayerOption(b, mainActivity, R.drawable.ic_vlc_logo, "VLC",
                        vlcPackage != null
                        ? Localizer.localize(mainActivity,
                        "\u0646\u0635\u0628 \u0634\u062f\u0647 \u0648 \u0622\u0645\u0627\u062f\u0647 \u067e\u062e\u0634",
                        "Installed and ready")
                        : Localizer.localize(mainActivity,
                        "\u0627\u062c\u0631\u0627\u06cc \u0645\u0633\u062a\u0642\u06cc\u0645\u061b \u0627\u06af\u0631 \u0634\u0646\u0627\u0633\u0627\u06cc\u06cc \u0646\u0634\u062f \u0627\u0646\u062a\u062e\u0627\u0628 \u062f\u0633\u062a\u06cc \u0628\u0627\u0632 \u0645\u06cc\u200c\u0634\u0648\u062f",
                        "Direct launch; manual chooser is used if detection fails"), vlcPackage,
                        Color.rgb(247, 144, 30), false, false, new VlcLaunchTask(dialogHolder, mainActivity, jSONObject4, optString, jSONObject, 0), 384);
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams5.bottomMargin = mainActivity.dp(10);
                content.addView(vlcOption, layoutParams5);
                // The second external option receives its detected package, and the boolean after
                // the accent flag is true only when that package was found.
                LinearLayout mxOption = MainActivity.createPlayerOption(b, mainActivity, R.drawable.ic_external_player, "MX Player",
                        mxPackage != null
                        ? Localizer.localize(mainActivity,
                        "\u0646\u0635\u0628 \u0634\u062f\u0647 \u0648 \u0622\u0645\u0627\u062f\u0647 \u067e\u062e\u0634",
                        "Installed and ready")
                        : Localizer.localize(mainActivity,
                        "\u0631\u0648\u06cc \u062f\u0633\u062a\u06af\u0627\u0647 \u0646\u0635\u0628 \u0646\u06cc\u0633\u062a",
                        "Not installed"), mxPackage, Color.rgb(52, 143, 245), false, mxPackage != null,
                        new PlaybackLauncher(dialogHolder, mxPackage, mainActivity, jSONObject4, optString, jSONObject), 128);
                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams6.bottomMargin = mainActivity.dp(10);
                content.addView(mxOption, layoutParams6);
                // The last option reuses VlcLaunchTask with mode 1 and a null package; its labels
                // describe picking among installed apps.
                content.addView(MainActivity.createPlayerOption(b, mainActivity, R.drawable.ic_external_player,
                        Localizer.localize(mainActivity,
                        "\u0633\u0627\u06cc\u0631 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0646\u0635\u0628\u200c\u0634\u062f\u0647",
                        "Other installed apps"),
                        Localizer.localize(mainActivity,
                        "\u0627\u0646\u062a\u062e\u0627\u0628 \u0627\u0632 \u0628\u0631\u0646\u0627\u0645\u0647\u200c\u0647\u0627\u06cc \u0633\u0627\u0632\u06af\u0627\u0631 \u062f\u0633\u062a\u06af\u0627\u0647",
                        "Choose a compatible app"), null, Color.rgb(154, 92, 255), false, false,
                        new VlcLaunchTask(dialogHolder, mainActivity, jSONObject4, optString, jSONObject, 1), 416), new LinearLayout.LayoutParams(-1, -2));
                // The content sits in a wrap-height scroll view so a tall chooser can scroll on
                // short screens.
                ScrollView scrollView = new ScrollView(mainActivity);
                scrollView.setFillViewport(false);
                scrollView.setClipToPadding(false);
                scrollView.addView(content, new FrameLayout.LayoutParams(-1, -2));
                // The dialog is stored in the holder right after creation and before show, so
                // every listener built above can reach it; styling runs after show.
                Dialog create = new AlertDialog.Builder(mainActivity).setView(scrollView).create();
                dialogHolder.value = create;
                create.show();
                MainActivity.styleDialog(mainActivity, (AlertDialog) dialogHolder.value, content, builtInOption, 520, false, 0.76f, 16);
                // On large screens the dialog keeps the layout styleDialog gave it.
                if (mainActivity.isLargeScreen()) {
                    return;
                }
                // On phones the chooser is shown as a bottom sheet
                Window window = ((AlertDialog) dialogHolder.value).getWindow();
                // getWindow can return null, in which case the bottom-sheet layout is skipped.
                if (window == null) {
                    return;
                }
                // Removing the decor padding lets the sheet reach the window edges; gravity 80 is
                // Gravity.BOTTOM.
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.gravity = 80;
                window.setAttributes(attributes);
                // The width is the screen width less 24dp, capped at 520dp, and the height wraps
                // the content. For example, if dp scales by density 3, a 1080px screen gives 1080
                // - 72 = 1008px, under the 1560px cap.
                int availableWidth = mainActivity.getResources().getDisplayMetrics().widthPixels - mainActivity.dp(24);
                int maxWidth = mainActivity.dp(520);
                window.setLayout(availableWidth > maxWidth ? maxWidth : availableWidth, -2);
                return;
            }
            // This is reached only when play is false, and with download also false the click does
            // nothing. openDownloadTab chooses between showing the download tab and starting this
            // item's download right away.
            if (this.download) {
                if (this.openDownloadTab) {
                    mainActivity.openTab("download");
                } else {
                    mainActivity.startDownload(jSONObject, jSONObject2);
                }
            }
        } catch (Throwable th) {
            // Any throwable, including a checked JSONException from put, is rethrown unchanged
            // through rethrow$, so onClick needs no throws clause.
            throw rethrow$(th);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception be thrown undeclared. The method never
     * returns; its return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
