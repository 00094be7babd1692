/*
 * Loads one page of results into a grid for a given page number. transform() first turns label
 * into a disabled loading indicator. It then builds a URL from contentType and category and hands
 * it to MainActivity.loadPage, together with a callback that gets the page number, grid,
 * container, holder, seen set and page bounds. Type 2 builds a search URL; every other type builds
 * a list URL.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

public final class SearchPageTransformer implements Transformer {
    public final TextView label;
    public final MainActivity activity;
    public final int contentType;
    public final String category;
    public final String query;
    public final String country;
    public final GridLayout grid;
    public final LinearLayout container;
    public final ValueHolder holder;
    public final LinkedHashSet seen;
    public final int fromPage;
    public final int pageSize;

    public SearchPageTransformer(TextView textView, MainActivity mainActivity, int contentType, String category, String query, String country, GridLayout gridLayout, LinearLayout linearLayout, ValueHolder valueHolder, LinkedHashSet seen, int fromPage, int pageSize) {
        this.label = textView;
        this.activity = mainActivity;
        this.contentType = contentType;
        this.category = category;
        this.query = query;
        this.country = country;
        this.grid = gridLayout;
        this.container = linearLayout;
        this.holder = valueHolder;
        this.seen = seen;
        this.fromPage = fromPage;
        this.pageSize = pageSize;
    }

    @Override
    public Object transform(Object page) {
        // The argument must be an Integer; any other object fails the cast.
        int pageNumber = (Integer) page;
        TextView textView = this.label;
        textView.setVisibility(0);
        MainActivity mainActivity = this.activity;
        mainActivity.getClass();
        // The label text comes from Localizer.localize, given a Persian and an English string.
        textView.setText(Localizer.localize(mainActivity, "در حال بارگذاری...", "Loading..."));
        textView.setEnabled(false);

        String query = this.query;
        GridLayout gridLayout = this.grid;
        LinearLayout linearLayout = this.container;
        ValueHolder valueHolder = this.holder;

        LinkedHashSet seenItems = this.seen;
        int type = this.contentType;
        String category = this.category;
        int fromPage = this.fromPage;
        int pageSize = this.pageSize;
        // A search over all categories asks for movie results 12 at a time and uses
        // SeriesLoadCallback; every other case asks for 24 per page.
        if (type == 2 && Intrinsics.areEqual(category, "all")) {
            mainActivity.loadPage(mainActivity.buildSearchUrl(query, "movie", pageNumber, 12), 2, new SeriesLoadCallback(mainActivity, query, pageNumber, textView, gridLayout, linearLayout, valueHolder, seenItems, fromPage, pageSize));
        } else {
            String url;
            if (type == 2) {
                // Only the exact category "series" searches series; anything else, including null,
                // searches movies.
                url = mainActivity.buildSearchUrl(query, Intrinsics.areEqual(category, "series") ? "series" : "movie", pageNumber, 24);
            } else {
                // Type 3 sorts by newest; every other non-search type sorts by modified.
                String sort = type == 3 ? "newest" : "modified";
                MainActivity.QueryParams queryParams = new MainActivity.QueryParams(type, (String) null, category, query, this.country, sort, 1048034);
                url = mainActivity.buildListUrl(queryParams, pageNumber, 24);
            }

            // Both branches pass the requested page number on to their callback.
            mainActivity.loadPage(url, type, new ActivityResponseListener(mainActivity, textView, pageNumber, gridLayout, linearLayout, valueHolder, seenItems, fromPage, pageSize));
        }
        return EmptyResult.instance;
    }
}
