/*
 * Builds a placeholder row with a small accent-tinted spinner and a localized "Loading
 * comments..." message, appends it to the comment container, and starts an asynchronous fetch for
 * the comment id it is given. The constructor only captures the views, the shared IntRef counters
 * and the ValueHolders; transform does the work when it is called with an Integer id. The
 * placeholder row and the shared state go to a CommentsCallback, which is queued with a
 * CommentsLoader through ApiClient.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import org.json.JSONObject;

public final class CommentLoadingItem implements Transformer {
    public final MainActivity activity;
    public final LinearLayout container;
    public final JSONObject comment;
    public final String sortKey;
    /**
     * loadState and retryState are passed by reference to the CommentsCallback made in transform,
     * so any change it makes is seen by every other holder of the same IntRef.
     */
    public final IntRef loadState;
    public final IntRef retryState;
    public final TextView countView;
    public final LinearLayout itemLayout;
    public final ValueHolder holderA;
    public final ValueHolder holderB;

    public CommentLoadingItem(MainActivity activity, LinearLayout container, JSONObject comment, String sortKey, IntRef loadState, IntRef retryState, TextView countView, LinearLayout itemLayout, ValueHolder holderA, ValueHolder holderB) {
        this.activity = activity;
        this.container = container;
        this.comment = comment;
        this.sortKey = sortKey;
        this.loadState = loadState;
        this.retryState = retryState;
        this.countView = countView;
        this.itemLayout = itemLayout;
        this.holderA = holderA;
        this.holderB = holderB;
    }

    @Override
    public final Object transform(Object obj) {
        // The argument must be an Integer: any other type fails the cast with ClassCastException,
        // and null fails on unboxing with NullPointerException.
        int commentId = (Integer) obj;

        MainActivity activity = this.activity;
        activity.getClass();

        ThemeColors.Theme theme = ThemeColors.current(activity);
        LinearLayout status = UiFactory.createAlignedRow(activity, 0, 1, 17);
        status.setPadding(activity.dp(12), activity.dp(10), activity.dp(12), activity.dp(10));

        ProgressBar spinner = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
        spinner.setIndeterminate(true);

        spinner.setIndeterminateTintList(ColorStateList.valueOf(theme.accentColor));
        // A fixed 30dp square sets the spinner size regardless of the small style's default. The
        // end margin follows layout direction, so the gap stays between spinner and text in both
        // left-to-right and right-to-left layouts.
        LinearLayout.LayoutParams spinnerLp = new LinearLayout.LayoutParams(activity.dp(30), activity.dp(30));
        spinnerLp.setMarginEnd(activity.dp(10));
        status.addView(spinner, spinnerLp);

        TextView statusView = new TextView(activity);
        statusView.setText(Localizer.localize(activity, "در حال دریافت دیدگاه\u200cها...", "Loading comments..."));

        UiFactory.styleText(statusView, theme.secondaryTextColor, 11.8f, 17);
        status.addView(statusView);

        // -1 is MATCH_PARENT, so the row spans the container's width at a fixed 72dp height.
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(-1, activity.dp(72));
        LinearLayout container = this.container;
        // The row is attached before the request is queued, so the callback is handed a view that
        // is already in the container.
        container.addView(status, statusLp);

        ApiClient client = ApiClient.instance;
        CommentsCallback loader = new CommentsCallback(container, status, loadState, activity, retryState, commentId, countView, itemLayout, holderA, comment, holderB);
        client.getClass();

        // The loader gets the comment, id and sortKey, while the callback gets the views and
        // state. transform returns EmptyResult.instance at once, and the comments arrive later
        // through the callback.
        ApiClient.enqueue(loader, new CommentsLoader(activity, this.comment, commentId, this.sortKey));
        return EmptyResult.instance;
    }
}
