/*
 * Applies one page of search results to the screen, or drops it if the search has moved on. It
 * checks the request id, query and scope against shared holders, then adds deduplicated cards for
 * matching items, updates the count, empty text, paging state and pager controls, and may post a
 * ScrollLoadTask for the next page. State that spans pages, such as seenIds, the page refs and the
 * flags, lives in mutable holders passed in, so each task reads and writes what the previous page
 * left and hands the same holders on.
 */
package app.ui;

import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.IntRef;

public final class SearchResultsTask implements Runnable {
    /**
     * Id of the search this page belongs to; compared with requestCounter to discard stale
     * responses.
     */
    public final int requestId;

    public SearchResultsTask(int i, IntRef intRef, String str, ValueHolder valueHolder, String str2, String[] strArr, BooleanHolder booleanHolder, LinearLayout linearLayout, boolean z, JSONObject jSONObject, GridLayout gridLayout, TextView textView, MainActivity mainActivity, String errorMsg, LinkedHashSet linkedHashSet, int i2, int i3, TextView textView2, int i4, IntRef intRef2, BooleanHolder booleanHolder2, int i5, IntRef intRef3, BooleanHolder booleanHolder3, int i6, LinearLayout linearLayout2, TextView textView3, TextView textView4, TextView textView5, boolean z2, FlingLimitScrollView flingLimitScrollView, LinearLayout linearLayout3) {
        this.requestId = i;
        this.requestCounter = intRef;
        this.requestQuery = str;
        this.queryHolder = valueHolder;
        this.scope = str2;
        this.scopeHolder = strArr;
        this.loadingFlag = booleanHolder;
        this.footer = linearLayout;
        this.success = z;
        this.response = jSONObject;
        this.resultsGrid = gridLayout;
        this.emptyText = textView;
        this.activity = mainActivity;
        this.seenIds = linkedHashSet;
        this.cardWidth = i2;
        this.cardHeight = i3;
        this.countText = textView2;
        this.currentPage = i4;
        this.nextPageState = intRef2;
        this.hasMore = booleanHolder2;
        this.pageSize = i5;
        this.lastPageState = intRef3;
        this.pagedMode = booleanHolder3;
        this.autoPages = i6;
        this.pagerLayout = linearLayout2;
        this.prevButton = textView3;
        this.nextButton = textView4;
        this.pageLabel = textView5;
        this.isTv = z2;
        this.scroll = flingLimitScrollView;
        this.root = linearLayout3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        JSONArray jSONArray = null;
        // Drops the page when a newer request id has been issued or the current query or scope
        // differs, so a late response does not mix into newer results.
        if (this.requestId != this.requestCounter.element || !Intrinsics.areEqual(this.requestQuery, this.queryHolder.value) || !Intrinsics.areEqual(this.scope, this.scopeHolder[0])) {
            return;
        }
        // Loading state is cleared and the footer hidden before success or failure is known, so
        // both paths leave them reset.
        this.loadingFlag.value = false;
        this.footer.setVisibility(8);
        // A response without "items" counts as an empty page. A missing response, or success
        // false, falls through to the error path at the end.
        if (this.success) {
            JSONObject jSONObject = this.response;
            if (jSONObject != null) {
                jSONArray = jSONObject.optJSONArray("items");
                if (jSONArray == null) {
                    jSONArray = new JSONArray();
                }
            }
        }
        if (jSONArray != null) {
            LinkedHashSet linkedHashSet = this.seenIds;
            int length = jSONArray.length();
            for (int index = 0; index < length; index++) {
                // Non-object entries and items failing matchesFilter for this scope are skipped
                // and get no card.
                JSONObject optJSONObject = jSONArray.optJSONObject(index);
                if (optJSONObject != null) {
                    if (MainActivity.matchesFilter(optJSONObject, this.scope)) {
                        // Dedupe key falls back through id, movie_id, slug, source_url, then the
                        // scopeHolder joined with the poster.
                        String optString = optJSONObject.optString("id");
                        if (StringUtils.isBlank(optString)) {
                            optString = optJSONObject.optString("movie_id");
                        }
                        if (StringUtils.isBlank(optString)) {
                            optString = optJSONObject.optString("slug");
                        }
                        if (StringUtils.isBlank(optString)) {
                            optString = optJSONObject.optString("source_url");
                        }
                        if (StringUtils.isBlank(optString)) {
                            optString = UiFactory.concat3(optJSONObject.optString("title_fa"), optJSONObject.optString("title"), optJSONObject.optString("poster"));
                        }
                        // A blank key bypasses deduplication, so such items are always added;
                        // otherwise a card is added only when the key is new to seenIds, which
                        // carries over from earlier pages.
                        if (StringUtils.isBlank(optString) || linkedHashSet.add(optString)) {
                            this.resultsGrid.addView(this.activity.createItemCard(optJSONObject, this.cardWidth, this.cardHeight));
                        }
                    }
                }
            }
            TextView textView = this.countText;
            MainActivity mainActivity2 = this.activity;
            // The count shows distinct keys seen across all pages so far, not the number of cards,
            // so blank-key cards are not counted.
            String valueOf = String.valueOf(linkedHashSet.size());
            if (mainActivity2.isPersian()) {
                valueOf = MainActivity.toPersianDigits(valueOf);
            }
            textView.setText(valueOf);
            GridLayout gridLayout2 = this.resultsGrid;
            TextView textView2 = this.emptyText;
            // The empty message appears only when the grid has no card at all, counting cards from
            // earlier pages.
            if (gridLayout2.getChildCount() == 0) {
                textView2.setVisibility(0);
                textView2.setText(Localizer.localize(this.activity, "\u0646\u062a\u06cc\u062c\u0647\u200c\u0627\u06cc \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f. \u0628\u0631\u0627\u06cc \u062f\u0631\u06cc\u0627\u0641\u062a \u0628\u0647\u062a\u0631\u06cc\u0646 \u0646\u062a\u06cc\u062c\u0647\u060c \u062d\u062a\u0645\u0627\u064b \u0646\u0627\u0645 \u0627\u0646\u06af\u0644\u06cc\u0633\u06cc \u0641\u06cc\u0644\u0645 \u06cc\u0627 \u0633\u0631\u06cc\u0627\u0644 \u0631\u0627 \u062c\u0633\u062a\u200c\u0648\u062c\u0648 \u06a9\u0646\u06cc\u062f \u0648 \u0622\u0631\u0634\u06cc\u0648\u0647\u0627\u06cc \u062f\u06cc\u06af\u0631 \u0631\u0627 \u0647\u0645 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f.", "No results. For the best result, search the English movie or series title and try the other archives."));
            } else {
                textView2.setVisibility(8);
            }
            // response is non-null here because items were read from it. next_page defaults to
            // currentPage+1 and is forced past the current page; e.g. currentPage 4 with next_page
            // 2 stores 5.
            int optInt = this.response.optInt("next_page", this.currentPage + 1);
            if (optInt <= this.currentPage) {
                optInt = this.currentPage + 1;
            }
            this.nextPageState.element = optInt;
            BooleanHolder booleanHolder = this.hasMore;
            JSONObject jSONObject2 = this.response;
            boolean z = true;
            // No more pages once currentPage reaches 100; below that, has_more, has_next_page, a
            // next_page beyond currentPage, or a full page (raw item count, before filtering, at
            // least pageSize) each mean more. E.g. pageSize 20, currentPage 3, 20 items and no
            // flags gives true.
            if (!(this.currentPage >= 100 ? false : jSONObject2.optBoolean("has_more", false) || jSONObject2.optBoolean("has_next_page", false) || jSONObject2.optInt("next_page", 0) > this.currentPage || jSONArray.length() >= this.pageSize)) {
                z = false;
            }
            booleanHolder.value = z;
            this.lastPageState.element = this.currentPage;
            // The pager is shown in back mode, or once the current page reaches autoPages with
            // more pages to load.
            this.pagerLayout.setVisibility((this.pagedMode.value || (this.currentPage >= this.autoPages && this.hasMore.value)) ? 0 : 8);
            TextView textView3 = this.prevButton;
            // Visibility 4 is INVISIBLE, which keeps the button's space in the pager; prev shows
            // only in paged mode past autoPages.
            textView3.setVisibility(this.pagedMode.value && this.currentPage > this.autoPages ? 0 : 4);
            this.prevButton.setEnabled(this.pagedMode.value && this.currentPage > this.autoPages);
            this.nextButton.setVisibility(this.hasMore.value ? 0 : 4);
            this.nextButton.setEnabled(this.hasMore.value);
            TextView textView4 = this.pageLabel;
            MainActivity mainActivity3 = this.activity;
            int i4 = this.currentPage;
            // A single-page label is used in paged mode or before autoPages is reached; otherwise
            // the label covers page 1 through the current page, the pages appended into this grid.
            if (this.pagedMode.value || i4 < this.autoPages) {
                if (mainActivity3.isPersian()) {
                    textView4.setText("\u0635\u0641\u062d\u0647 " + MainActivity.toPersianDigits(String.valueOf(i4)));
                } else {
                    textView4.setText(UiFactory.appendInt(i4, "Page "));
                }
            } else if (mainActivity3.isPersian()) {
                textView4.setText("\u0635\u0641\u062d\u0647\u200c\u0647\u0627\u06cc \u06f1 \u062a\u0627 " + MainActivity.toPersianDigits(String.valueOf(i4)));
            } else {
                textView4.setText(UiFactory.appendInt(i4, "Pages 1\u2013"));
            }
            this.activity.adjustGrid(this.resultsGrid);
            // Automatic loading continues only off TV and out of paged mode, while more
            // pages exist, and the next page is within autoPages. For example, with threshold
            // 3 pages load on their own up to page 3.
            if (!this.isTv && !this.pagedMode.value && this.hasMore.value && this.nextPageState.element <= this.autoPages) {
                // The next-page task is posted to the scroll view's queue rather than run here,
                // and receives the same shared holders so it continues this search's state.
                this.scroll.post(new ScrollLoadTask(this.root, this.scroll, this.activity, this.nextPageState, this.requestId, this.loadingFlag, this.queryHolder, this.footer, this.scopeHolder, this.pageSize, this.requestCounter, this.resultsGrid, this.emptyText, this.seenIds, this.cardWidth, this.cardHeight, this.countText, this.hasMore, this.lastPageState, this.pagedMode, this.autoPages, this.pagerLayout, this.prevButton, this.nextButton, this.pageLabel, this.isTv));
                return;
            }
            return;
        }
        // On failure the error text shows only when the grid is empty, so cards from earlier pages
        // stay visible.
        if (this.resultsGrid.getChildCount() == 0) {
            this.emptyText.setVisibility(0);
            this.emptyText.setText(this.activity.getLoadErrorText());
        }
    }

    public final MainActivity activity;
    /**
     * Page threshold for automatic loading; also decides when the pager appears and which form the
     * page label takes.
     */
    public final int autoPages;
    public final TextView countText;
    public final int currentPage;
    /**
     * When true, automatic loading stops, the pager stays visible and the label names a single
     * page.
     */
    public final BooleanHolder pagedMode;
    public final String scope;
    public final boolean success;
    public final BooleanHolder hasMore;
    public final FlingLimitScrollView scroll;
    public final TextView emptyText;
    public final BooleanHolder loadingFlag;
    public final LinearLayout footer;
    public final IntRef lastPageState;
    public final TextView nextButton;
    public final IntRef nextPageState;
    public final LinearLayout pagerLayout;
    public final int pageSize;
    public final TextView pageLabel;
    public final TextView prevButton;
    public final JSONObject response;
    public final GridLayout resultsGrid;
    public final LinearLayout root;
    /**
     * Keys of items already shown for this search, shared across pages; drives both deduplication
     * and the count.
     */
    public final LinkedHashSet seenIds;
    /**
     * Element 0 holds the scope currently selected; a mismatch with scope marks this page stale.
     */
    public final String[] scopeHolder;
    public final int cardHeight;
    public final int cardWidth;
    /**
     * Latest request id issued; a mismatch with requestId marks this page stale.
     */
    public final IntRef requestCounter;
    public final ValueHolder queryHolder;
    public final String requestQuery;
    public final boolean isTv;
}
