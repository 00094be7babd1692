/*
 * Producer that redraws a grid section under a fixed, localized Recently Used heading. compute
 * picks the title through Localizer and passes it to MainActivity.showGifItems with the views,
 * lists, theme, filter holder and binder captured at construction. It then returns the shared
 * EmptyResult. It differs from LabelItemsBuilder only in where the title comes from.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;

public final class LabelSectionBuilder implements Producer {
    public final ArrayList sourceItems;
    public final MainActivity activity;
    public final TextView label;
    public final GridLayout grid;
    public final ArrayList sectionItems;
    public final FlingLimitScrollView scrollView;
    public final ThemeColors.Theme theme;
    public final ValueHolder filter;
    public final Transformer binder;

    public LabelSectionBuilder(ArrayList arrayList, MainActivity mainActivity, TextView textView, GridLayout gridLayout, ArrayList arrayList2, FlingLimitScrollView flingLimitScrollView, ThemeColors.Theme theme, ValueHolder valueHolder, Transformer transformer) {
        this.sourceItems = arrayList;
        this.activity = mainActivity;
        this.label = textView;
        this.grid = gridLayout;
        this.sectionItems = arrayList2;
        this.scrollView = flingLimitScrollView;
        this.theme = theme;
        this.filter = valueHolder;
        this.binder = transformer;
    }

    @Override
    public final Object compute() {
        MainActivity mainActivity = this.activity;
        // Localizer receives the activity and both the Persian and the English wording, and its
        // result becomes the section title.
        String title = Localizer.localize(mainActivity, "اخیراً استفاده\u200cشده", "Recently Used");
        TextView textView = this.label;
        GridLayout gridLayout = this.grid;
        ArrayList arrayList = this.sectionItems;
        FlingLimitScrollView flingLimitScrollView = this.scrollView;
        ThemeColors.Theme theme = this.theme;
        ValueHolder valueHolder = this.filter;
        Transformer transformer = this.binder;
        ArrayList arrayList2 = this.sourceItems;
        // The activity serves both as the host passed to showGifItems and as the context given to
        // Localizer above; the source list goes last before the title.
        MainActivity.showGifItems(textView, gridLayout, arrayList, flingLimitScrollView, mainActivity, theme, valueHolder, transformer, arrayList2, title);
        return EmptyResult.instance;
    }
}
