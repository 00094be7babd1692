/*
 * Handles the API result for one page of comments on a media item and updates the comments section
 * to match. It first clears the loading row and any earlier error views. On success it stores the
 * total and the page, adds a rating banner on page 1, then adds the comment views or an empty
 * state, and adds a load-more button while comments remain. On failure it shows an error only when
 * no page has loaded, plus a retry button. The IntRef and ValueHolder fields are shared with the
 * listeners it creates: pageHolder carries the page loader and reloadHolder the reload action.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CommentsCallback implements Transformer {
    public final LinearLayout container;
    public final LinearLayout loadingRow;
    public final IntRef pageState;

    public final MainActivity activity;
    public final IntRef totalState;
    public final int page;
    public final TextView countView;
    public final LinearLayout listContainer;
    public final ValueHolder pageHolder;
    public final JSONObject media;
    public final ValueHolder reloadHolder;

    public CommentsCallback(LinearLayout container, LinearLayout loadingRow, IntRef pageState, MainActivity activity, IntRef totalState, int page, TextView countView, LinearLayout listContainer, ValueHolder pageHolder, JSONObject media, ValueHolder reloadHolder) {
        this.container = container;
        this.loadingRow = loadingRow;
        this.pageState = pageState;
        this.activity = activity;
        this.totalState = totalState;
        this.page = page;
        this.countView = countView;
        this.listContainer = listContainer;
        this.pageHolder = pageHolder;
        this.media = media;
        this.reloadHolder = reloadHolder;
    }

    @Override
    public final Object transform(Object result) {
        final ApiClient.ApiResult result2 = (ApiClient.ApiResult)result;
        Intrinsics.checkNotNullParameter((Object)result2, "result");
        final LinearLayout container = this.container;
        final LinearLayout child = this.loadingRow;
        // The loading row goes in every case, success or failure, so it is never left spinning;
        // so do the error state and retry button of an earlier failure.
        container.removeView((View)child);
        // Loops rather than removing once, because a failure can leave two views with this tag:
        // the error view and the retry button.
        for (View error; (error = container.findViewWithTag((Object)"bm_comments_error")) != null; ) {
            container.removeView(error);
        }
        final IntRef pageState = this.pageState;
        final ValueHolder pageHolder = this.pageHolder;
        final MainActivity mainActivity = this.activity;
        final int page = this.page;
        JSONObject data;
        if (result2.success && (data = result2.data) != null) {
            final int total = data.optInt("total");
            // The total is stored before any views are added, because the load-more check below
            // compares against this shared value.
            this.totalState.element = total;
            // pageState changes only on success, so it keeps the last page that loaded. The
            // failure branch treats 0 as meaning no page has loaded yet.
            pageState.element = page;
            // A missing or non-numeric rating gives 0.0, which hides the banner.
            final double averageRating = data.optDouble("rating_avg", 0.0);
            this.countView.setText((total > 0) ? UiFactory.appendInt(total, "\u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631\u0627\u0646  \u2022  ") : "\u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627\u06cc \u06a9\u0627\u0631\u0628\u0631\u0627\u0646");
            final LinearLayout listContainer = this.listContainer;
            if (averageRating > 0.0 && page == 1) {
                final TextView textView = new TextView(mainActivity);
                final StringBuilder sb = new StringBuilder();
                sb.append("\u0645\u06cc\u0627\u0646\u06af\u06cc\u0646 \u0627\u0645\u062a\u06cc\u0627\u0632 \u06a9\u0627\u0631\u0628\u0631\u0627\u0646: ");
                // Locale.US forces a dot as the decimal separator whatever the device locale. For
                // example, 3.84 becomes "3.8".
                sb.append(String.format(Locale.US, "%.1f", Arrays.copyOf(new Object[] { averageRating }, 1)));
                sb.append(" \u0627\u0632 \u06f5");
                textView.setText((CharSequence)sb.toString());
                // This tag lets the load-more check subtract the banner when it counts the comment
                // views.
                textView.setTag((Object)"bm_comments_rating");
                UiFactory.setColorAndSize(255, 195, 45, textView, 12.2f);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                // Gravity 5 is Gravity.RIGHT, which suits right-to-left text.
                textView.setGravity(5);
                textView.setBackground(mainActivity.roundedBackground(Color.argb(36, 255, 195, 45), mainActivity.dp(14), Color.argb(65, 255, 195, 45)));
                textView.setPadding(mainActivity.dp(12), mainActivity.dp(9), mainActivity.dp(12), mainActivity.dp(9));
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height sized to the
                // text.
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.bottomMargin = mainActivity.dp(9);
                listContainer.addView((View)textView, (ViewGroup.LayoutParams)layoutParams);
            }
            JSONArray optJSONArray;
            // A missing items array is treated as empty, so the length checks below need no null
            // case.
            if ((optJSONArray = data.optJSONArray("items")) == null) {
                optJSONArray = new JSONArray();
            }
            if (optJSONArray.length() == 0) {
                // Only the first page shows the empty state. An empty later page adds nothing to
                // the list.
                if (page == 1) {
                    listContainer.addView((View)mainActivity.createEmptyView("\u0647\u0646\u0648\u0632 \u062f\u06cc\u062f\u06af\u0627\u0647\u06cc \u062b\u0628\u062a \u0646\u0634\u062f\u0647", "\u0627\u0648\u0644\u06cc\u0646 \u0646\u0641\u0631\u06cc \u0628\u0627\u0634\u06cc\u062f \u06a9\u0647 \u062f\u0631\u0628\u0627\u0631\u0647 \u0627\u06cc\u0646 \u0639\u0646\u0648\u0627\u0646 \u0646\u0638\u0631 \u0645\u06cc\u200c\u062f\u0647\u062f"), (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
                }
            }
            else {
                for (int length = optJSONArray.length(), i = 0; i < length; ++i) {
                    final JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so fewer views than
                    // items.length may be added.
                    if (optJSONObject != null) {
                        final Object value = this.reloadHolder.value;
                        if (value == null) {
                            // Each comment view needs the reload action. If reloadHolder has not
                            // been set, this throws before any more comments are added.
                            Intrinsics.throwUninitializedPropertyAccessException("reload");
                            throw null;
                        }
                        final LinearLayout commentView = mainActivity.createCommentView(this.media, optJSONObject, false, (Producer)value);
                        final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams2.bottomMargin = mainActivity.dp(10);
                        listContainer.addView(commentView, (ViewGroup.LayoutParams)layoutParams2);
                    }
                }
            }
            final View viewWithTag;
            // The old button is removed before deciding whether to add a new one, so at most one
            // load-more button exists.
            if ((viewWithTag = container.findViewWithTag((Object)"bm_comments_more")) != null) {
                container.removeView(viewWithTag);
            }
            // More remains while the rendered comment count (the children less the rating banner)
            // is below total. An empty page also stops paging.
            if (listContainer.getChildCount() - (listContainer.findViewWithTag((Object)"bm_comments_rating") == null ? 0 : 1) < this.totalState.element && optJSONArray.length() > 0) {
                mainActivity.getClass();
                // The load-more listener gets the shared page loader and the shared page state, so
                // the next page it asks for follows the last page that loaded.
                final View textViewSecondary = mainActivity.createSecondaryButton(Localizer.localize(mainActivity, "\u0627\u062f\u0627\u0645\u0647 \u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627", "Load more"), (View.OnClickListener)new LoadMoreClickListener(pageHolder, pageState, 2), false);
                textViewSecondary.setTag((Object)"bm_comments_more");
                final LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, mainActivity.dp(48));
                layoutParams3.topMargin = mainActivity.dp(4);
                layoutParams3.bottomMargin = mainActivity.dp(8);
                container.addView(textViewSecondary, (ViewGroup.LayoutParams)layoutParams3);
            }
            mainActivity.refreshContainer(container);
        } else {
            // Once a page has loaded, a failed later page keeps the existing comments and adds
            // only the retry button.
            if (pageState.element == 0) {
                final String message = result2.message;
                final View error = mainActivity.createEmptyView("\u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f", StringUtils.isBlank(message) ? "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0628\u062e\u0634 \u062f\u06cc\u062f\u06af\u0627\u0647\u200c\u0647\u0627 \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u0634\u062f" : message);
                error.setTag((Object)"bm_comments_error");
                container.addView(error, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, -2));
            }
            // Retry asks again for the same page that failed. The button shares the error tag, so
            // the next result's cleanup loop removes it.
            final TextView textViewSecondary2 = mainActivity.createSecondaryButton("\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f", new RetryClickListener(pageHolder, page, 0), false);
            textViewSecondary2.setTag((Object)"bm_comments_error");
            final LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, mainActivity.dp(46));
            layoutParams4.topMargin = mainActivity.dp(8);
            container.addView((View)textViewSecondary2, (ViewGroup.LayoutParams)layoutParams4);
            mainActivity.refreshContainer(container);
        }
        return EmptyResult.instance;
    }
}
