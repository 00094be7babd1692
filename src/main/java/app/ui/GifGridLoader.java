/*
 * Deferred job that fills the GIF grid. When compute runs, it passes its stored title, grid,
 * items, scroll view, theme, filter and listener to MainActivity.showGifItems. The items list
 * serves as both the source and the displayed set, with a localized "All GIFs" label. It then
 * returns EmptyResult.instance.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;

public final class GifGridLoader implements Producer {
    public final TextView title; public final MainActivity activity; public final GridLayout grid; public final ArrayList items; public final FlingLimitScrollView scrollView; public final ThemeColors.Theme theme; public final ValueHolder filter; public final Transformer listener;
    public GifGridLoader(ArrayList items, MainActivity activity, TextView title, GridLayout grid, FlingLimitScrollView scrollView, ThemeColors.Theme theme, ValueHolder filter, Transformer transformer) { this.items = items; this.activity = activity; this.title = title; this.grid = grid; this.scrollView = scrollView; this.theme = theme; this.filter = filter; this.listener = transformer; }
    @Override public final Object compute() { MainActivity.showGifItems(title, grid, items, scrollView, activity, theme, filter, listener, items, Localizer.localize(activity, "\u0647\u0645\u0647 \u06AF\u06CC\u0641\u200C\u0647\u0627", "All GIFs")); return EmptyResult.instance; }
}
