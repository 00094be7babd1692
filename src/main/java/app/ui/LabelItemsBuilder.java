/*
 * Producer that fills a grid section titled by an entry's label. compute reads the label from the
 * JSON entry and passes it, with the views, lists, theme, filter holder and binder captured at
 * construction, to MainActivity.showGifItems. It then returns the shared EmptyResult. It keeps no
 * state beyond these references, so repeated calls redraw from the same inputs.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;

import org.json.JSONObject;

public final class LabelItemsBuilder implements Producer {
    public final ArrayList sourceItems;
    public final JSONObject entry;
    public final TextView label;
    public final GridLayout grid;
    public final ArrayList sectionItems;
    public final FlingLimitScrollView scrollView;
    public final MainActivity activity;
    public final ThemeColors.Theme theme;
    public final ValueHolder filter;
    public final Transformer binder;

    public LabelItemsBuilder(ArrayList arrayList, JSONObject jsonObject, TextView textView, GridLayout gridLayout, ArrayList arrayList2, FlingLimitScrollView flingLimitScrollView, MainActivity mainActivity, ThemeColors.Theme theme, ValueHolder valueHolder, Transformer transformer) {
        this.sourceItems = arrayList;
        this.entry = jsonObject;
        this.label = textView;
        this.grid = gridLayout;
        this.sectionItems = arrayList2;
        this.scrollView = flingLimitScrollView;
        this.activity = mainActivity;
        this.theme = theme;
        this.filter = valueHolder;
        this.binder = transformer;
    }

    @Override
    public final Object compute() {
        // optString gives an empty string when the entry has no label, so the section is then
        // shown with an empty title instead of failing.
        String title = this.entry.optString("label");
        Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
        TextView textView = this.label;
        GridLayout gridLayout = this.grid;
        ArrayList arrayList = this.sectionItems;
        FlingLimitScrollView flingLimitScrollView = this.scrollView;
        MainActivity mainActivity = this.activity;
        ThemeColors.Theme theme = this.theme;
        ValueHolder valueHolder = this.filter;
        Transformer transformer = this.binder;
        ArrayList arrayList2 = this.sourceItems;
        // The argument order differs from the constructor's, with the source list passed last
        // before the title.
        MainActivity.showGifItems(textView, gridLayout, arrayList, flingLimitScrollView, mainActivity, theme, valueHolder, transformer, arrayList2, title);
        return EmptyResult.instance;
    }
}
