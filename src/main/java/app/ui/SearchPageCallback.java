package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONObject;

/**
 * Captures every view and state holder a page load needs, so the network reply can rebuild that
 * page later.
 */
public final class SearchPageCallback implements JsonResponseCallback {
    public final MainActivity activity;
    public final LinearLayout container;
    public final boolean enabled;
    public final TextView footer;
    public final GridLayout grid;
    public final TextView hint;
    public final IntRef index;
    public final int indexCount;
    public final BooleanHolder indexState;
    public final int item;
    public final LinearLayout listView;
    public final FlingLimitScrollView listener;
    public final TextView notice;
    public final IntRef offset;
    public final BooleanHolder offsetState;
    public final TextView pageLabel;
    public final int pageSize;
    public final int spacing;
    public final int total;
    public final IntRef user;
    public final LinearLayout view;
    public final ValueHolder limit;
    public final String mode;
    public final String status;
    public final String[] tags;
    public final BooleanHolder title;
    public final TextView toggle;
    public final LinkedHashSet url;
    public final int width;

    /**
     * Argument order must match the field assignments exactly; several parameters share a type and
     * a swap compiles without error.
     */
    public SearchPageCallback(MainActivity mainActivity, int i, IntRef intHolder, String str, ValueHolder valueHolder, String str2, String[] strArr, BooleanHolder booleanHolder, LinearLayout linearLayout, GridLayout grid, TextView textView, LinkedHashSet linkedHashSet, int i2, int i3, TextView textView2, int i4, IntRef intHolder2, BooleanHolder booleanHolder2, int i5, IntRef intHolder3, BooleanHolder booleanHolder3, int i6, LinearLayout linearLayout2, TextView textView3, TextView textView4, TextView textView5, boolean z, FlingLimitScrollView flingLimitScrollView, LinearLayout linearLayout3) {
        this.activity = mainActivity;
        this.width = i;
        this.user = intHolder;
        this.mode = str;
        this.limit = valueHolder;
        this.status = str2;
        this.tags = strArr;
        this.title = booleanHolder;
        this.container = linearLayout;
        this.grid = grid;
        this.toggle = textView;
        this.url = linkedHashSet;
        this.item = i2;
        this.pageSize = i3;
        this.hint = textView2;
        this.total = i4;
        this.offset = intHolder2;
        this.offsetState = booleanHolder2;
        this.indexCount = i5;
        this.index = intHolder3;
        this.indexState = booleanHolder3;
        this.spacing = i6;
        this.view = linearLayout2;
        this.footer = textView3;
        this.notice = textView4;
        this.pageLabel = textView5;
        this.enabled = z;
        this.listener = flingLimitScrollView;
        this.listView = linearLayout3;
    }

    @Override // app.ui.JsonResponseCallback
    public final void onResult(Boolean bool, JSONObject data, String errorMsg) {
        // Unboxing throws if the callback passes a null flag.
        boolean success = bool.booleanValue();
        // Rendering happens on the UI thread because the reply may come from a worker thread; the
        // argument order must match SearchResultsTask's constructor.
        this.activity.runOnUiThread(new SearchResultsTask(this.width, this.user, this.mode, this.limit, this.status, this.tags, this.title, this.container, success, data, this.grid, this.toggle, this.activity, errorMsg, this.url, this.item, this.pageSize, this.hint, this.total, this.offset, this.offsetState, this.indexCount, this.index, this.indexState, this.spacing, this.view, this.footer, this.notice, this.pageLabel, this.enabled, this.listener, this.listView));
    }
}
