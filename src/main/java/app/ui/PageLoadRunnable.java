/*
 * Runs on the UI thread after a page request finishes and updates the shared loading, paging and
 * has-more holders that the caller also reads. On a failure or a missing body, the button is set
 * back to the retry label and a toast is shown. On success one card is built per JSON item and
 * added to the grid, the next page is recorded and the button is hidden. The activity is then
 * asked to refresh the container.
 */
package app.ui;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies one page of results on the main thread; page 1 also hides the loading overlay, and the
 * page number also gives the next-page default.
 */
public final class PageLoadRunnable implements Runnable {

    public final int page;

    public final FrameLayout loadingView;

    public final BooleanHolder loadingFlag;

    public final TextView retryButton;

    public final boolean success;

    public final JSONObject response;

    public final MainActivity activity;

    public final IntRef pageState;

    public final BooleanHolder hasMoreFlag;

    public final LinearLayout container;

    public final boolean replace;

    public final GridLayout grid;

    public PageLoadRunnable(int currentPage, FrameLayout frameLayout, BooleanHolder loading, TextView textView, boolean succeeded, JSONObject body, MainActivity mainActivity, String str, IntRef page, BooleanHolder hasMore, LinearLayout linearLayout, boolean replaceItems, GridLayout gridLayout) {
        this.page = currentPage;
        this.loadingView = frameLayout;
        this.loadingFlag = loading;
        this.retryButton = textView;
        this.success = succeeded;
        this.response = body;
        this.activity = mainActivity;
        this.pageState = page;
        this.hasMoreFlag = hasMore;
        this.container = linearLayout;
        this.replace = replaceItems;
        this.grid = gridLayout;
    }

    @Override
    public final void run() {
        BooleanHolder hasMore = this.hasMoreFlag;
        TextView textView = this.retryButton;
        BooleanHolder loading = this.loadingFlag;
        FrameLayout frameLayout = this.loadingView;
        int page = this.page;
        // Only the first page hides the full loading view (8 is View.GONE). Later pages leave it
        // as it is.
        if (page == 1) {
            frameLayout.setVisibility(8);
        }
        // The loading flag is cleared and the button is re-enabled on both paths, so a new request
        // can start whether or not this one worked.
        loading.value = false;
        textView.setEnabled(true);
        boolean succeeded = this.success;
        JSONObject body = this.response;
        MainActivity mainActivity = this.activity;
        if (!succeeded || body == null) {
            textView.setText(Localizer.localize(mainActivity, "تلاش مجدد", "Retry"));
            Toast.makeText(mainActivity, mainActivity.getLoadErrorText(), 0).show();
        } else {
            IntRef pageRef = this.pageState;
            LinearLayout linearLayout = this.container;
            boolean replaceItems = this.replace;
            JSONArray items = body.optJSONArray("items");
            // A body without an items array is treated as an empty page, so the paging flags below
            // are still updated.
            if (items == null) {
                items = new JSONArray();
            }
            int length = items.length();
            for (int index = 0; index < length; index++) {
                JSONObject itemJson = items.optJSONObject(index);
                // Entries in items that are not JSON objects are skipped and get no card.
                if (itemJson != null) {
                    View card = mainActivity.createItemCard(itemJson, true);
                    // The fade-and-slide animation runs only when appending with animations
                    // enabled. Delays repeat every six cards; for example, index 7 starts after (7
                    // % 6) * 22 = 22 ms.
                    if (!replaceItems && !mainActivity.isAnimationDisabled()) {
                        card.setAlpha(0.0f);
                        card.setTranslationY(mainActivity.dp(12));
                        card.animate().alpha(1.0f).translationY(0.0f).setStartDelay((index % 6) * 22).setDuration(175).setInterpolator(new DecelerateInterpolator()).start();
                    }
                    GridLayout gridLayout = this.grid;
                    if (replaceItems) {
                        // In replace mode the card is added without explicit layout parameters, so
                        // the grid's defaults apply.
                        gridLayout.addView(card);
                    } else {
                        // Two-column sizing: at a density of 1, a 400-pixel screen gives 352,
                        // which is above the 250 floor. Then (352 - 8) / 2 = 172 is clamped to
                        // 154, and the height is 154 * 1.38 = 212.52, rounded to 213.
                        int availableWidth = mainActivity.getResources().getDisplayMetrics().widthPixels - mainActivity.dp(48);
                        int minWidth = mainActivity.dp(250);
                        if (availableWidth < minWidth) {
                            availableWidth = minWidth;
                        }
                        int cardWidth = MathUtils.clamp((availableWidth - mainActivity.dp(8)) / 2, mainActivity.dp(118), mainActivity.dp(154));
                        int cardHeight = MathUtils.roundToInt(cardWidth * 1.38f);
                        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                        layoutParams.width = cardWidth;
                        layoutParams.height = cardHeight;
                        // The column alternates with the grid's child count, existing children
                        // included, so cards fill columns 0 and 1 in turn.
                        layoutParams.columnSpec = GridLayout.spec(gridLayout.getChildCount() % 2);
                        layoutParams.setMargins(mainActivity.dp(4), mainActivity.dp(4), mainActivity.dp(4), mainActivity.dp(8));
                        gridLayout.addView(card, layoutParams);
                    }
                }
            }
            // The page counter moves only when the server reports more. Otherwise it keeps its
            // value and only hasMore is cleared.
            if (body.optBoolean("has_more", false)) {
                // Without next_page the server is assumed to want page + 1.
                pageRef.element = body.optInt("next_page", page + 1);
                hasMore.value = true;
            } else {
                hasMore.value = false;
            }
            // The button is hidden after any successful page, even an empty one.
            textView.setVisibility(8);
            mainActivity.refreshContainer(linearLayout);
        }
    }
}
