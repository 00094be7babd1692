/*
 * Click handler built in one of two forms. On click, it filters the link list by the chosen
 * quality and release through MainActivity.filterLinks; if nothing matches, it shows a localized
 * warning and stops. In the item form the matches go to startDownload. In the title form the title
 * and each link's URL are joined one per line, put on the clipboard under the title as label, and
 * the count is reported.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import org.json.JSONObject;

/**
 * Copies (title form) or downloads (item form) the links that match the chosen quality and
 * release chips.
 */
public final class LinkSelectionClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final String title;
    public final JSONObject item;
    public final ArrayList<JSONObject> items;
    /**
     * Arrays are held by reference and read at click time, so a change to their contents after
     * construction affects the next click.
     */
    public final String[] selectedQuality;
    public final String[] selectedRelease;

    public LinkSelectionClickListener(MainActivity activity, String title, ArrayList<JSONObject> items, String[] selectedQuality, String[] selectedRelease) {
        this(activity, title, null, items, selectedQuality, selectedRelease);
    }

    public LinkSelectionClickListener(MainActivity activity, JSONObject item, ArrayList<JSONObject> items, String[] selectedQuality, String[] selectedRelease) {
        this(activity, null, item, items, selectedQuality, selectedRelease);
    }

    /**
     * Each public constructor passes null for the other of title and item, and a non-null item
     * decides the download path on click.
     */
    private LinkSelectionClickListener(MainActivity activity, String title, JSONObject item, ArrayList<JSONObject> items, String[] selectedQuality, String[] selectedRelease) {
        this.activity = activity;
        this.title = title;
        this.item = item;
        this.items = items;
        this.selectedQuality = selectedQuality;
        this.selectedRelease = selectedRelease;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<JSONObject> chosen = MainActivity.filterLinks(items, selectedQuality, selectedRelease);
        if (chosen.isEmpty()) {
            MessageUtils.show(activity, Localizer.localize(activity, "لینکی با این انتخاب پیدا نشد", "No links match this selection"), MessageUtils.MessageType.WARNING);
            return;
        }
        if (item != null) {
            activity.startDownload(item, chosen, false);
            return;
        }
        StringBuilder text = new StringBuilder(title);
        for (JSONObject link : chosen) {
            // A newline goes in only after existing text, so with an empty title the first URL
            // opens the text without a blank line.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(MainActivity.getLinkUrl(link));
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(title, text.toString()));
        int n = chosen.size();
        // The count appears in Persian digits in the Persian message and in Western digits in the
        // English one, for example 3 links copied.
        MessageUtils.show(activity, Localizer.localize(activity, MainActivity.toPersianDigits(String.valueOf(n)) + " لینک کپی شد", n + " links copied"), MessageUtils.MessageType.SUCCESS);
    }
}
