package app.ui;

import android.view.View;

import java.util.ArrayList;

import ir.quadetor.app.MainActivity;
import org.json.JSONObject;

/**
 * Copies (title form) or downloads (item form) the links that match the chosen quality and
 * release chips.
 */
public final class ActionClickListener4 implements View.OnClickListener {
    public final MainActivity activity;
    public final String title;
    public final JSONObject item;
    public final ArrayList<JSONObject> items;
    public final String[] selectedQuality;
    public final String[] selectedRelease;

    public ActionClickListener4(MainActivity activity, String title, ArrayList<JSONObject> items, String[] selectedQuality, String[] selectedRelease) {
        this(activity, title, null, items, selectedQuality, selectedRelease);
    }

    public ActionClickListener4(MainActivity activity, JSONObject item, ArrayList<JSONObject> items, String[] selectedQuality, String[] selectedRelease) {
        this(activity, null, item, items, selectedQuality, selectedRelease);
    }

    private ActionClickListener4(MainActivity activity, String title, JSONObject item, ArrayList<JSONObject> items, String[] selectedQuality, String[] selectedRelease) {
        this.activity = activity;
        this.title = title;
        this.item = item;
        this.items = items;
        this.selectedQuality = selectedQuality;
        this.selectedRelease = selectedRelease;
    }

    @Override
    public final void onClick(View view) {
        throw new UnsupportedOperationException("S7");
    }
}
