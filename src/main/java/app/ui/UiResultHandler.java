/*
 * Holds the layout views, activity and request context needed to render a load result, then hands
 * them with the callback's outcome to a LoadResultUpdater. The updater runs through runOnUiThread,
 * so view changes happen on the UI thread whatever thread delivers the callback.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * Every field is set once in the constructor and passed unchanged to each updater this instance
 * creates.
 */
public final class UiResultHandler implements JsonResponseCallback {
    public final MainActivity activity;
    public final int end;
    public final boolean enabled;
    public final GridLayout gridLayout;
    public final LinearLayout container;
    public final ValueHolder holder;
    public final LinkedHashSet items;
    public final String message;
    public final JSONObject data;
    public final int position;
    public final int start;
    public final TextView statusView;

    public UiResultHandler(int position,int start,int end,GridLayout gridLayout,LinearLayout container,TextView statusView,MainActivity activity,String message,LinkedHashSet items,JSONObject data,ValueHolder holder,boolean enabled) {
        super();
        this.activity = activity;
        this.statusView = statusView;
        this.enabled = enabled;
        this.position = position;
        this.gridLayout = gridLayout;
        this.container = container;
        this.message = message;
        this.data = data;
        this.holder = holder;
        this.items = items;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void onResult(Boolean success, JSONObject result, String error) {
        this.activity.runOnUiThread(new LoadResultUpdater(this.statusView, this.enabled, success.booleanValue(), this.position, this.gridLayout, this.activity, this.container, this.message, error, this.data, result, this.holder, this.items, this.start, this.end));
    }
}
