/*
 * Runnable that applies one page of search results to the UI after a request finishes. It clears
 * the loading flag and hides the progress view. When appending with a response, it adds a card for
 * each item whose key has not been seen, updates the shared page counter and more-results flag,
 * and may post a ResultLoader for the next page. An empty grid with an empty page gets a No
 * results message. A null response or a non-append run on an empty grid gets a Search failed
 * message.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchResultsUpdater implements Runnable {
    public final BooleanHolder loading;
    public final LinearLayout progress;
    public final boolean append;
    public final JSONObject response;
    public final GridLayout grid;
    public final LinearLayout emptyContainer;
    public final MainActivity activity;
    public final LinkedHashSet seenIds;
    public final int baseIndex;
    public final int columns;
    public final BooleanHolder hasMore;
    public final int page;
    public final IntRef pageState;
    public final int pageSize;
    public final boolean prefetch;
    public final FlingLimitScrollView handler;
    public final MainActivity.BrowseSource listener;

    public SearchResultsUpdater(BooleanHolder loading, LinearLayout linearLayout, boolean append, JSONObject jsonObject, GridLayout gridLayout, LinearLayout linearLayout2, MainActivity mainActivity, String query, LinkedHashSet linkedHashSet, int baseIndex, int columns, BooleanHolder hasMore, int page, IntRef pageState, int pageSize, boolean prefetch, FlingLimitScrollView flingLimitScrollView, MainActivity.BrowseSource searchListener) {
        this.loading = loading;
        this.progress = linearLayout;
        this.append = append;
        this.response = jsonObject;
        this.grid = gridLayout;
        this.emptyContainer = linearLayout2;
        this.activity = mainActivity;
        this.seenIds = linkedHashSet;
        this.baseIndex = baseIndex;
        this.columns = columns;
        this.hasMore = hasMore;
        this.page = page;
        this.pageState = pageState;
        this.pageSize = pageSize;
        this.prefetch = prefetch;
        this.handler = flingLimitScrollView;
        this.listener = searchListener;
    }

    @Override
    public final void run() {
        int nextPage;
        // Cleared before anything else, so the flag is released on every path below.
        this.loading.value = false;
        this.progress.setVisibility(8);
        GridLayout gridLayout = this.grid;
        LinearLayout linearLayout = this.emptyContainer;
        // Full width and wrapping height; both message branches use it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        if (this.append) {
            JSONObject response = this.response;
            if (response != null) {
                // A missing items array is treated as an empty page.
                JSONArray items = response.optJSONArray("items");
                if (items == null) {
                    items = new JSONArray();
                }
                MainActivity mainActivity = this.activity;
                LinkedHashSet linkedHashSet = this.seenIds;
                int added = 0;
                for (int index = 0; index < items.length(); index++) {
                    JSONObject item = items.optJSONObject(index);
                    if (item != null) {
                        // The key falls back through id, slug, source_url, and finally title_fa
                        // joined with poster, and the first non-blank one is used to de-duplicate.
                        String key = item.optString("id");
                        if (StringUtils.isBlank(key)) {
                            key = item.optString("slug");
                        }
                        if (StringUtils.isBlank(key)) {
                            key = item.optString("source_url");
                        }
                        if (StringUtils.isBlank(key)) {
                            key = UiFactory.concat(item.optString("title_fa"), item.optString("poster"));
                        }
                        // items already shown are skipped; items without a key are always added
                        if (!StringUtils.isBlank(key) && !linkedHashSet.add(key)) {
                            continue;
                        }
                        // added counts only the cards created in this run, so a page made entirely
                        // of repeats leaves it at 0.
                        gridLayout.addView(mainActivity.createItemCard(item, this.baseIndex, this.columns));
                        added++;
                    }
                }
                // The result branch is taken when anything is on screen or the page had items,
                // even if all were repeats; only an empty grid with an empty page shows No
                // results.
                if (gridLayout.getChildCount() != 0 || items.length() != 0) {
                    int page = this.page;
                    // next_page from the response is used only when it moves forward. For example,
                    // on page 3 a next_page of 2 gives 4, and a missing next_page also gives 4.
                    int requestedPage = response.optInt("next_page", page + 1);
                    IntRef pageState = this.pageState;
                    if (requestedPage > page) {
                        nextPage = requestedPage;
                    } else {
                        nextPage = page + 1;
                    }
                    pageState.element = nextPage;
                    // More pages are expected only below page 20, only when this page added a
                    // card, and only when the response says so or filled a whole page; for
                    // example, 10 items with pageSize 10 counts as full.
                    this.hasMore.value = page < 20 && added > 0 && (response.optBoolean("has_more", false) || response.optBoolean("has_next_page", false) || response.optInt("next_page", 0) > page || items.length() >= this.pageSize);
                    mainActivity.refreshContainer(gridLayout);
                    // Without prefetch, the next load is posted on the scroll view right away
                    // while more results are expected; with prefetch nothing is posted here.
                    if (!this.prefetch && this.hasMore.value) {
                        this.handler.post(new ResultLoader(this.pageSize, this.baseIndex, this.columns, gridLayout, linearLayout, this.progress, this.listener, mainActivity, linkedHashSet, this.handler, this.loading, this.hasMore, pageState, this.prefetch));
                        return;
                    }
                    return;
                }
                // Reached only when the grid is empty and the page had no items.
                LinearLayout messageView = this.activity.createEmptyView(Localizer.localize(this.activity, "نتیجه\u200cای پیدا نشد", "No results"), Localizer.localize(this.activity, "فیلترها را کمی بازتر انتخاب کنید", "Try broader filters"));
                layoutParams.topMargin = this.activity.dp(10);
                linearLayout.addView(messageView, layoutParams);
                // Stops further paging after an empty result.
                this.hasMore.value = false;
                this.activity.refreshContainer(linearLayout);
                return;
            }
        }
        // Reached when not appending or when the response is null. The error message is added only
        // if nothing is shown yet, and hasMore keeps its old value.
        if (gridLayout.getChildCount() == 0) {
            LinearLayout messageView = this.activity.createEmptyView(Localizer.localize(this.activity, "جستجو انجام نشد", "Search failed"), this.activity.getLoadErrorText());
            layoutParams.topMargin = this.activity.dp(10);
            linearLayout.addView(messageView, layoutParams);
        }
    }
}
