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
    public final void onResult(Boolean bool, JSONObject jSONObject, String str) {
        // Unboxing throws if the callback passes a null flag.
        boolean success = bool.booleanValue();
        // Fields are copied into locals so the posted task receives a fixed snapshot of this
        // dispatcher's state.
        final IntRef intHolder = this.user;
        final ValueHolder valueHolder = this.limit;
        final String[] strArr = this.tags;
        final BooleanHolder booleanHolder = this.title;
        final LinearLayout linearLayout = this.container;
        final GridLayout gridLayout = this.grid;
        final TextView textView = this.toggle;
        final LinkedHashSet linkedHashSet = this.url;
        final TextView textView2 = this.hint;
        final IntRef intHolder2 = this.offset;
        final BooleanHolder booleanHolder2 = this.offsetState;
        final IntRef intHolder3 = this.index;
        final BooleanHolder booleanHolder3 = this.indexState;
        final LinearLayout linearLayout2 = this.view;
        final TextView textView3 = this.footer;
        final TextView textView4 = this.notice;
        final TextView textView5 = this.pageLabel;
        final FlingLimitScrollView flingLimitScrollView = this.listener;
        final LinearLayout linearLayout3 = this.listView;
        final int i2 = this.width;
        final String str2 = this.mode;
        final String str3 = this.status;
        final MainActivity mainActivity = this.activity;
        final int i3 = this.item;
        final int i4 = this.pageSize;
        final int i5 = this.total;
        final int i6 = this.indexCount;
        final int i7 = this.spacing;
        final boolean z = this.enabled;
        // Rendering happens on the UI thread because the reply may come from a worker thread; the
        // argument order must match SearchResultsTask's constructor.
        mainActivity.runOnUiThread(new SearchResultsTask(i2, intHolder, str2, valueHolder, str3, strArr, booleanHolder, linearLayout, success, jSONObject, gridLayout, textView, mainActivity, str, linkedHashSet, i3, i4, textView2, i5, intHolder2, booleanHolder2, i6, intHolder3, booleanHolder3, i7, linearLayout2, textView3, textView4, textView5, z, flingLimitScrollView, linearLayout3));
    }
}
