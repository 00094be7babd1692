/*
 * Runs one entry of the main menu dialog, selected by a kind code fixed at construction, and
 * returns EmptyResult.instance. The shared ValueHolder holds the dialog for kinds 2 to 11 and
 * beyond: each reads it, dismisses it, then opens the chosen screen or activity. Kinds 0 and 1
 * instead write a language code into that holder and show a toast. Kinds 2 and 3 clear stored
 * history or continue-watching data before redrawing the cleanup or home screen.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class MenuDialogAction implements Producer {
    public final int kind;
    public final MainActivity activity;
    public final ValueHolder holder;

    @Override
    public final Object compute() {
        MainActivity mainActivity = this.activity;
        EmptyResult empty = EmptyResult.instance;
        ValueHolder valueHolder = this.holder;
        switch (this.kind) {
            case 0: {
                // The holder's value is overwritten with the language code; no dialog is read or
                // dismissed here.
                valueHolder.value = "fa";
                Toast.makeText(mainActivity, "فارسی", 0).show();
                return empty;
            }
            case 1: {
                valueHolder.value = "en";
                Toast.makeText(mainActivity, "English", 0).show();
                return empty;
            }
            case 2: {
                // The history list is replaced before the dialog is dismissed and the screen
                // reopened.
                mainActivity.saveList("history", Constants.EMPTY);
                Object dialog = valueHolder.value;
                // A null holder value means no dialog was stored; the Kotlin helper throws an
                // exception naming "dialog" instead of letting the cast fail.
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                Toast.makeText(mainActivity, mainActivity.localize("تاریخچه پاک شد"), 0).show();
                // Reopening the cleanup screen when it is current, or home from any other screen,
                // redraws the view after the data was cleared.
                if (Intrinsics.areEqual(mainActivity.currentScreen, "cleanup")) {
                    mainActivity.openCleanup();
                    return empty;
                }
                mainActivity.openHome();
                return empty;
            }
            case 3: {
                // Entries are read before "continue" is reset so their progress keys can be
                // removed in the same editor.
                ArrayList entries = mainActivity.readJsonList("continue");
                SharedPreferences.Editor pe = mainActivity.getPrefs().edit().putString("continue", "[]");
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    JSONObject entry = (JSONObject) iterator.next();
                    String url = entry.optString("url");
                    String progressKey = entry.optString("progress_key");
                    // Without progress_key the key comes from the url: url "u" gives "progress_u";
                    // a blank url gives a blank key and nothing is removed for it.
                    if (StringUtils.isBlank(progressKey)) {
                        Intrinsics.checkNotNull(url);
                        progressKey = StringUtils.isBlank(url) ? "" : "progress_".concat(url);
                    }
                    Intrinsics.checkNotNull(progressKey);
                    if (!StringUtils.isBlank(progressKey)) {
                        pe.remove(progressKey);
                        pe.remove(progressKey.concat("_duration"));
                    }
                    Intrinsics.checkNotNull(url);
                    // The url-based keys are removed even when progress_key was set, so both
                    // naming schemes are cleared; url "u" removes progress_u and
                    // progress_u_duration.
                    if (!StringUtils.isBlank(url)) {
                        pe.remove("progress_".concat(url));
                        pe.remove("progress_" + url + "_duration");
                    }
                }
                // One apply commits the reset list and every removal together.
                pe.apply();
                Object dialog = valueHolder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                Toast.makeText(mainActivity, mainActivity.localize("تاریخچه ادامه تماشا پاک شد"), 0).show();
                if (Intrinsics.areEqual(mainActivity.currentScreen, "cleanup")) {
                    mainActivity.openCleanup();
                    return empty;
                }
                mainActivity.openHome();
                return empty;
            }
            case 4: {
                Object dialog = valueHolder.value;
                if (dialog != null) {
                    ((AlertDialog) dialog).dismiss();
                    mainActivity.showFavorites();
                    return empty;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
            case 5: {
                Object dialog = valueHolder.value;
                if (dialog != null) {
                    ((AlertDialog) dialog).dismiss();
                    MainActivity.openListPage(mainActivity, null, null, false, null, false, 31);
                    return empty;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
            case 6: {
                Object dialog = valueHolder.value;
                if (dialog != null) {
                    ((AlertDialog) dialog).dismiss();
                    mainActivity.showCategories();
                    return empty;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
            case 7: {
                Object dialog = valueHolder.value;
                if (dialog != null) {
                    ((AlertDialog) dialog).dismiss();
                    mainActivity.showSettings();
                    return empty;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
            case 8: {
                Object dialog = valueHolder.value;
                if (dialog != null) {
                    ((AlertDialog) dialog).dismiss();
                    mainActivity.openHome();
                    return empty;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
            case 9: {
                Object dialog = valueHolder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                mainActivity.startActivity(new Intent(mainActivity, DownloadsActivity.class));
                return empty;
            }
            case 10: {
                Object dialog = valueHolder.value;
                if (dialog != null) {
                    ((AlertDialog) dialog).dismiss();
                    mainActivity.showAbout();
                    return empty;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
            // Kind 11 and any other unmatched code dismiss the dialog and open support.
            default: {
                Object dialog = valueHolder.value;
                if (dialog != null) {
                    ((AlertDialog) dialog).dismiss();
                    mainActivity.openSupport();
                    return empty;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            }
        }
    }

    /**
     * Both constructors set the same three fields and differ only in parameter order.
     */
    public MenuDialogAction(MainActivity mainActivity, ValueHolder valueHolder, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.holder = valueHolder;
    }

    public MenuDialogAction(ValueHolder valueHolder, MainActivity mainActivity, int i) {
        this.kind = i;
        this.holder = valueHolder;
        this.activity = mainActivity;
    }
}
