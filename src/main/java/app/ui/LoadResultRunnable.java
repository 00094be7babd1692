/*
 * Applies the outcome of one page request for a grid section when run. On success it turns the
 * response's items into cards, skipping keys already in the shared seenKeys set, then shows or
 * hides a more button wired to the next page. On failure the same button becomes a retry for this
 * page. The set, grid, container and button are handed on to the listeners it installs, so later
 * pages keep deduplicating against earlier ones.
 */
package app.ui;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoadResultRunnable implements Runnable {
    public final TextView button;
    public final boolean success;
    public final JSONObject response;
    public final MainActivity activity;
    public final GridLayout grid;
    public final LinearLayout container;
    public final int page;
    public final LinkedHashSet seenKeys;
    public final int cardWidth;
    public final int cardHeight;
    public final String sectionKey;
    public final String sectionTitle;

    @Override
    public final void run() {
        TextView textView = this.button;
        // The button is re-enabled on both paths, so it can be clicked again whatever the outcome.
        textView.setEnabled(true);
        GridLayout gridLayout = this.grid;
        LinearLayout linearLayout = this.container;
        LinkedHashSet keys = this.seenKeys;
        String key = this.sectionKey;
        String title = this.sectionTitle;
        boolean loaded = this.success;
        MainActivity mainActivity = this.activity;
        int currentPage = this.page;
        int cardWidth = this.cardWidth;
        int cardHeight = this.cardHeight;
        if (loaded && this.response != null) {
            JSONArray items = this.response.optJSONArray("items");
            // A response without an items array counts as an empty page: no cards are added and
            // the more button is hidden.
            if (items == null) {
                items = new JSONArray();
            }
            // Page 1 replaces the grid contents; later pages append below existing cards.
            if (currentPage == 1) {
                gridLayout.removeAllViews();
            }
            int added = 0;
            for (int index = 0; index < items.length(); index++) {
                JSONObject item = items.optJSONObject(index);
                if (item != null) {
                    // Key fallback order is id, then slug, then title_fa joined with poster; an
                    // item with no id and slug "abc" is keyed "abc".
                    String itemKey = item.optString("id");
                    if (StringUtils.isBlank(itemKey)) {
                        itemKey = item.optString("slug");
                    }
                    if (StringUtils.isBlank(itemKey)) {
                        itemKey = UiFactory.concat(item.optString("title_fa"), item.optString("poster"));
                    }
                    // Items without a usable key are always shown; others only once.
                    if (StringUtils.isBlank(itemKey) || keys.add(itemKey)) {
                        gridLayout.addView(mainActivity.createItemCard(item, cardWidth, cardHeight));
                        added++;
                    }
                }
            }
            // Without next_page the following page is assumed, so page 2 asks for page 3.
            int nextPage = this.response.optInt("next_page", currentPage + 1);
            // More is offered when has_more is set or at least 24 items came back, but only if a
            // card was added; a page of only duplicates hides the button and ends paging.
            if ((this.response.optBoolean("has_more", false) || items.length() >= 24) && added > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(mainActivity.localize("مشاهده بیشتر"));
                textView.setOnClickListener(new GridClickListener(nextPage, currentPage, textView, mainActivity, key, title, gridLayout, linearLayout, keys, cardWidth, cardHeight));
            } else {
                textView.setVisibility(View.GONE);
            }
            mainActivity.refreshContainer(linearLayout);
            return;
        }
        textView.setText(mainActivity.localize("تلاش دوباره"));
        textView.setOnClickListener(new GridPageRetryListener(currentPage, cardWidth, cardHeight, gridLayout, linearLayout, textView, mainActivity, key, title, keys));
        // A failure on a later page keeps the cards already shown; loading is hidden and an error
        // view added only when the grid is empty.
        if (gridLayout.getChildCount() == 0) {
            mainActivity.hideLoading();
            linearLayout.addView(mainActivity.createErrorView());
        }
    }

    public LoadResultRunnable(TextView button, boolean success, JSONObject response, MainActivity activity, GridLayout grid, LinearLayout container, String tag, int page, LinkedHashSet seenKeys, int cardWidth, int cardHeight, String sectionKey, String sectionTitle) {
        this.button = button;
        this.success = success;
        this.response = response;
        this.activity = activity;
        this.grid = grid;
        this.container = container;
        this.page = page;
        this.seenKeys = seenKeys;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.sectionKey = sectionKey;
        this.sectionTitle = sectionTitle;
    }
}
