/*
 * Runs one title action on MainActivity, chosen by mode: 1 starts playback, 0 drives the download
 * flow, and any other value opens the title details. The download flow opens the download tab when
 * the item grants direct access, or when it is locked but licensed. A locked, unlicensed title
 * gets a warning. Otherwise the flow builds a scrollable dialog of sorted download links that have
 * non-blank URLs, and tracks it in the activity's currentDialog field so the previous dialog is
 * dismissed first.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class TitleItemAction implements Producer {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject item;

    public TitleItemAction(MainActivity mainActivity, JSONObject item, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.item = item;
    }

    @Override
    public final Object compute() {
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = this.activity;
                JSONObject item = this.item;
                // Direct access is checked first and takes priority over the downloads_locked
                // flag; a license only matters when the title is locked.
                if (mainActivity.hasDirectAccess(item, "download")) {
                    mainActivity.openTab("download");
                } else if (item.optBoolean("downloads_locked", false)) {
                    if (mainActivity.hasLicense(item, "download")) {
                        mainActivity.openTab("download");
                    } else {
                        String message = item.optString("download_message");
                        // A blank download_message is replaced by the text from
                        // Localizer.localize, which receives two alternative texts.
                        if (StringUtils.isBlank(message)) {
                            message = Localizer.localize(mainActivity, "لینک‌های دانلود این عنوان در دسترس نیست.", "Downloads are unavailable for this title.");
                        }
                        Intrinsics.checkNotNullExpressionValue(message, "ifBlank(...)");
                        MessageUtils.show(mainActivity, message, MessageUtils.MessageType.WARNING);
                    }
                } else {
                    List<JSONObject> links = mainActivity.getDownloadLinks(item);
                    // Links are ordered by a SortComparator wrapped in a JsonItemComparator, and
                    // validLinks keeps that order.
                    SortComparator sortComparator = new SortComparator(mainActivity, 4);
                    List sortedLinks = CollectionUtils.sortedWith(links, new JsonItemComparator(sortComparator, 3));
                    // With no links, a short toast is shown (duration 0 is Toast.LENGTH_SHORT) and
                    // compute returns before any open dialog is touched.
                    if (sortedLinks.isEmpty()) {
                        Toast.makeText(mainActivity, "لینک مستقیم دانلود پیدا نشد", 0).show();
                        return EmptyResult.instance;
                    }
                    // Any dialog the activity already holds is dismissed and the field is cleared
                    // before a new dialog can be stored.
                    Dialog dialog = mainActivity.currentDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    mainActivity.currentDialog = null;
                    if (mainActivity.hasDirectAccess(item, "download")) {
                        mainActivity.openTab("download");
                    } else if (item.optBoolean("downloads_locked", false)) {
                        if (mainActivity.hasLicense(item, "download")) {
                            mainActivity.openTab("download");
                        } else {
                            String message = item.optString("download_message");
                            if (StringUtils.isBlank(message)) {
                                message = Localizer.localize(mainActivity, "لینک‌های دانلود این عنوان در دسترس نیست.", "Downloads are unavailable for this title.");
                            }
                            Intrinsics.checkNotNullExpressionValue(message, "ifBlank(...)");
                            MessageUtils.show(mainActivity, message, MessageUtils.MessageType.WARNING);
                        }
                    } else {
                        // Only links whose getLinkUrl is non-blank are kept. For example, three
                        // sorted links with one blank URL leave two, still in sorted order.
                        ArrayList validLinks = new ArrayList<>();
                        for (Object next : sortedLinks) {
                            if (!StringUtils.isBlank(MainActivity.getLinkUrl((JSONObject) next))) {
                                validLinks.add(next);
                            }
                        }
                        // If every link had a blank URL, the same warning as in the locked case is
                        // shown and no dialog is built.
                        if (validLinks.isEmpty()) {
                            String message = item.optString("download_message");
                            if (StringUtils.isBlank(message)) {
                                message = Localizer.localize(mainActivity, "لینک‌های دانلود این عنوان در دسترس نیست.", "Downloads are unavailable for this title.");
                            }
                            Intrinsics.checkNotNullExpressionValue(message, "ifBlank(...)");
                            MessageUtils.show(mainActivity, message, MessageUtils.MessageType.WARNING);
                            return EmptyResult.instance;
                        }
                        // The column sits inside a ScrollView so a long link list can scroll. It
                        // gets 14 dp of padding on each side.
                        ScrollView scrollView = new ScrollView(mainActivity);
                        LinearLayout column = UiFactory.createColumn(mainActivity, 1);
                        column.setPadding(mainActivity.dp(14), mainActivity.dp(14), mainActivity.dp(14), mainActivity.dp(14));
                        column.setBackground(mainActivity.panelBackground(26, 246, 82, true));
                        scrollView.addView(column);
                        column.addView(mainActivity.createDivider());
                        // The series selector is added when the content type is series or
                        // containsSeriesLinks returns true. It is a full-width row 52 dp high,
                        // with 10 dp of margin above and 12 dp below.
                        if (MainActivity.getContentType(item).equals("series") || MainActivity.containsSeriesLinks(validLinks)) {
                            LinearLayout seriesSelector = mainActivity.createSeriesSelector(item, validLinks);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, mainActivity.dp(52));
                            layoutParams.topMargin = mainActivity.dp(10);
                            layoutParams.bottomMargin = mainActivity.dp(12);
                            column.addView(seriesSelector, layoutParams);
                        }
                        for (View itemView : mainActivity.createDownloadItems(item, validLinks, true)) {
                            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each item spans the
                            // width, sizes to its content and has 12 dp below it.
                            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
                            itemParams.bottomMargin = mainActivity.dp(12);
                            column.addView(itemView, itemParams);
                        }
                        AlertDialog downloadDialog = new AlertDialog.Builder(mainActivity).setView(scrollView).create();
                        // Storing the dialog lets a later call dismiss it. The dismiss listener is
                        // attached before show.
                        mainActivity.currentDialog = downloadDialog;
                        downloadDialog.setOnDismissListener(new DismissListener(mainActivity, downloadDialog, 1));
                        downloadDialog.show();
                        MainActivity.styleDialog(mainActivity, downloadDialog, column, null, 620, false, 0.0f, 52);
                    }
                }
                return EmptyResult.instance;
            }
            case 1: {
                this.activity.startPlayback(this.item);
                return EmptyResult.instance;
            }
            default: {
                this.activity.openTitleDetails(this.item);
                return EmptyResult.instance;
            }
        }
    }
}
