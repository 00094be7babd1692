/*
 * Runs one of three view-building jobs, chosen by the mode that each constructor fixes. Mode 0
 * fills the box office screen from a JSON response with a three-cell stats header and ranked
 * cards, or with an error view and a retry button. Mode 1 fills a releases row with item cards and
 * leaves out one release id. Mode 2 links D-pad focus between onboarding views and the back and
 * next buttons, then sets the initial focus. The generic fields hold different objects in each
 * mode, and run casts them back. It builds and changes views, so it must run on the main thread.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.quadetor.app.AppFonts;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.OnboardingActivity;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ViewBinderTask implements Runnable {
    /**
     * Set by the constructor: 0 for box office, 1 for the releases row, 2 for onboarding focus.
     */
    public final int mode;
    public final Activity activity;
    public final LinearLayout container;
    /**
     * In modes 0 and 1, whether the request succeeded. In mode 2, whether initial focus should go
     * into the page content instead of a saved index.
     */
    public final boolean success;
    /**
     * The JSONObject response in modes 0 and 1, and the back button TextView in mode 2.
     */
    public final Object data;
    /**
     * The fallback error text in mode 0, the release id to leave out in mode 1, and the next
     * button in mode 2.
     */
    public final Object message;
    /**
     * The box office layout handed to showContent in mode 0, the releases section hidden when
     * empty in mode 1, and the page content in mode 2.
     */
    public final LinearLayout rootView;
    /**
     * A ThemeColors.Theme in mode 0, a ScrollRowView in mode 1, and the list of focusable views in
     * mode 2.
     */
    public final Object state;

    public ViewBinderTask(MainActivity activity, LinearLayout container, boolean success, JSONObject json, LinearLayout layoutBoxOffice, String fallbackMessage, ThemeColors.Theme theme) {
        this.mode = 0;
        this.activity = activity;
        this.container = container;
        this.success = success;
        this.data = json;
        this.rootView = layoutBoxOffice;
        this.message = fallbackMessage;
        this.state = theme;
    }

    /**
     * Only releaseId is stored, in message, and it is the id filtered out of the row.
     */
    public ViewBinderTask(LinearLayout container, boolean success, JSONObject json, MainActivity activity, String activeReleaseId, String releaseId, LinearLayout layoutReleases, ScrollRowView scrollReleases) {
        this.mode = 1;
        this.container = container;
        this.success = success;
        this.data = json;
        this.activity = activity;
        this.message = releaseId;
        this.rootView = layoutReleases;
        this.state = scrollReleases;
    }

    public ViewBinderTask(OnboardingActivity onboardingActivity, LinearLayout root, TextView backButton, TextView nextButton, LinearLayout pageContent, ArrayList<View> focusables, boolean focusPage) {
        this.mode = 2;
        this.activity = onboardingActivity;
        this.container = root;
        this.data = backButton;
        this.message = nextButton;
        this.rootView = pageContent;
        this.state = focusables;
        this.success = focusPage;
    }

    @Override
    public final void run() {
        // Each case casts these locals back to the types its own constructor stored.
        boolean success = this.success;
        Object state = this.state;
        View rootView = this.rootView;
        Object message = this.message;
        Object data = this.data;
        LinearLayout container = this.container;
        Activity activity = this.activity;
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = (MainActivity) activity;
                // For any other currentScreen the run changes nothing, so a result that arrives
                // late does not redraw a screen the user has left.
                if (Intrinsics.areEqual(mainActivity.currentScreen, "boxoffice")) {
                    // Clears the old stats, cards or error views before either the success path or
                    // the error path adds new ones.
                    container.removeAllViews();
                    JSONObject json = (JSONObject) data;
                    // Success needs all three: the request flag, a non-null response, and the
                    // response's own success field set to true. Otherwise the error path below
                    // runs.
                    if (success && json != null && json.optBoolean("success", false)) {
                        JSONArray items = json.optJSONArray("items");
                        // A missing or non-array items field gives an empty array, so the card
                        // loop runs zero times and only the stats row appears.
                        if (items == null) {
                            items = new JSONArray();
                        }
                        JSONObject stats = json.optJSONObject("stats");
                        if (stats == null) {
                            stats = new JSONObject();
                        }
                        // This is null when items is empty, and the stat fallbacks below check for
                        // that.
                        JSONObject firstItem = items.optJSONObject(0);
                        LinearLayout statsRow = UiFactory.createAlignedRow(mainActivity, 0, 1, 17);
                        statsRow.setBackground(mainActivity.panelBackground(18, 236, 70, true));
                        statsRow.setPadding(mainActivity.dp(8), mainActivity.dp(8), mainActivity.dp(8), mainActivity.dp(8));
                        String leaderTitle = stats.optString("leader_title");
                        // leader_title is used first, then the first item's title, and if both are
                        // blank a placeholder string is shown.
                        if (StringUtils.isBlank(leaderTitle)) {
                            // optString never returns null, so null here only means there is no
                            // first item.
                            leaderTitle = firstItem != null ? firstItem.optString("title") : null;
                            if (leaderTitle == null) {
                                leaderTitle = "";
                            }
                        }
                        if (StringUtils.isBlank(leaderTitle)) {
                            leaderTitle = "\u2014";
                        }
                        DialogOption<String, String> leaderStat = new DialogOption<>(leaderTitle, "\u0635\u062f\u0631\u0646\u0634\u06cc\u0646 \u0647\u0641\u062a\u0647");
                        // Uses the first item's weekend text, and if that is missing or blank it
                        // formats stats.leader_value instead, which is 0.0 when absent.
                        String weekend = firstItem != null ? firstItem.optString("weekend") : null;
                        if (weekend == null) {
                            weekend = "";
                        }
                        if (StringUtils.isBlank(weekend)) {
                            weekend = MainActivity.formatAmount(stats.optDouble("leader_value", 0.0d));
                        }
                        DialogOption<String, String> weekendStat = new DialogOption<>(weekend, "\u0641\u0631\u0648\u0634 \u0622\u062e\u0631 \u0647\u0641\u062a\u0647");
                        // The third cell always comes from weekend_total_value, formatted from 0.0
                        // when it is missing.
                        String weekendTotal = MainActivity.formatAmount(stats.optDouble("weekend_total_value", 0.0d));
                        // Each DialogOption pairs a value (first) with its caption (second), in
                        // the order leader, weekend, weekend total.
                        Iterator statIterator = ListUtils.listOf(new DialogOption[]{leaderStat, weekendStat, new DialogOption<>(weekendTotal, "\u062c\u0645\u0639 \u0641\u0631\u0648\u0634 \u0622\u062e\u0631 \u0647\u0641\u062a\u0647")}).iterator();
                        ThemeColors.Theme theme = (ThemeColors.Theme) state;
                        while (statIterator.hasNext()) {
                            DialogOption stat = (DialogOption) statIterator.next();
                            LinearLayout statCell = UiFactory.createCenteredRow(mainActivity, 1, 17);
                            TextView valueView = new TextView(mainActivity);
                            valueView.setText((CharSequence) stat.first);
                            valueView.setTextColor(Color.WHITE);
                            valueView.setTextSize(12.0f);
                            valueView.setTypeface(Typeface.DEFAULT_BOLD);
                            valueView.setGravity(17);
                            // A single line with an end ellipsis stops a long value from
                            // overflowing the fixed-height cell.
                            valueView.setMaxLines(1);
                            valueView.setEllipsize(TextUtils.TruncateAt.END);

                            statCell.addView(valueView);
                            TextView labelView = new TextView(mainActivity);
                            labelView.setText((CharSequence) stat.second);
                            labelView.setTextColor(theme.secondaryTextColor);
                            labelView.setTextSize(9.5f);
                            labelView.setGravity(17);

                            statCell.addView(labelView);
                            // Width 0 with weight 1 for each of the three cells splits the row
                            // evenly, and every cell is dp(58) tall.
                            statsRow.addView(statCell, new LinearLayout.LayoutParams(0, mainActivity.dp(58), 1.0f));
                        }
                        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
                        LinearLayout.LayoutParams statsParams = new LinearLayout.LayoutParams(-1, -2);
                        statsParams.bottomMargin = mainActivity.dp(10);
                        container.addView(statsRow, statsParams);
                        int length = items.length();
                        for (int index = 0; index < length; index++) {
                            // Entries that are not objects are skipped without a card.
                            JSONObject item = items.optJSONObject(index);
                            if (item != null) {
                                // A missing rank falls back to the list position: the item at
                                // index 2 gets rank 3 and is styled as a top-three entry.
                                int rank = item.optInt("rank", index + 1);
                                // Uses local_poster if set and otherwise image; if both are blank,
                                // loadImage receives the blank value.
                                String poster = item.optString("local_poster");
                                if (StringUtils.isBlank(poster)) {
                                    poster = item.optString("image");
                                }
                                // Uses title_fa if set and otherwise title; the chosen text also
                                // goes to the click listener.
                                String title = item.optString("title_fa");
                                if (StringUtils.isBlank(title)) {
                                    title = item.optString("title");
                                }
                                LinearLayout row = UiFactory.createAlignedRow(mainActivity, 0, 1, 16);
                                row.setPadding(mainActivity.dp(10), mainActivity.dp(10), mainActivity.dp(10), mainActivity.dp(10));
                                int background = theme.cardColor;
                                // Top three entries get a purple tint and highlighted border
                                if (rank <= 3) {
                                    background = ThemeColors.blend(background, Color.rgb(124, 58, 237), 0.1f);
                                }
                                // The border is a translucent purple for ranks 1 to 3 and the
                                // theme border for the rest.
                                row.setBackground(mainActivity.roundedBackground(background, mainActivity.dp(20), rank <= 3 ? Color.argb(125, 181, 140, 255) : theme.borderColor));
                                // Clickable and focusable so the card takes both touch and key
                                // focus, with the press effect and focus highlight attached.
                                row.setClickable(true);
                                row.setFocusable(true);
                                MainActivity.applyPressEffect(mainActivity, row, 20, 1.025f, 0.0f);
                                mainActivity.attachFocusHighlight(row, 20);
                                ImageView posterView = new ImageView(mainActivity);
                                posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                posterView.setBackground(mainActivity.roundedBackground(Color.rgb(16, 20, 29), mainActivity.dp(14), 0));
                                // Clipping to the outline lets the rounded background trim the
                                // corners of the cropped poster.
                                posterView.setClipToOutline(true);
                                LinearLayout.LayoutParams posterParams = new LinearLayout.LayoutParams(mainActivity.dp(66), mainActivity.dp(94));
                                posterParams.setMarginStart(mainActivity.dp(11));
                                row.addView(posterView, posterParams);
                                MainActivity.loadImage(posterView, poster, mainActivity);
                                TextView rankView = new TextView(mainActivity);
                                rankView.setText("#" + rank);
                                rankView.setTextColor(rank <= 3 ? Color.rgb(214, 180, 255) : theme.secondaryTextColor);
                                rankView.setTextSize(17.0f);
                                rankView.setTypeface(Typeface.DEFAULT_BOLD);
                                rankView.setGravity(17);
                                LinearLayout.LayoutParams rankParams = new LinearLayout.LayoutParams(mainActivity.dp(48), mainActivity.dp(52));
                                rankParams.setMarginStart(mainActivity.dp(6));
                                row.addView(rankView, rankParams);
                                // Text column holding the title, the weekend sales and the total
                                // with weeks, all right-aligned (gravity 5).
                                LinearLayout principalLayout = UiFactory.createCenteredRow(mainActivity, 1, 5);
                                TextView txtTitle = new TextView(mainActivity);
                                txtTitle.setText(title);
                                txtTitle.setTextColor(Color.WHITE);
                                txtTitle.setTextSize(14.0f);
                                txtTitle.setTypeface(AppFonts.titleTypeface(mainActivity));
                                txtTitle.setGravity(5);
                                txtTitle.setMaxLines(2);
                                txtTitle.setEllipsize(TextUtils.TruncateAt.END);

                                principalLayout.addView(txtTitle);
                                TextView txtWeekend = new TextView(mainActivity);
                                // A blank per-item weekend value shows the placeholder instead of
                                // an empty figure.
                                String weekendSales = item.optString("weekend");
                                if (StringUtils.isBlank(weekendSales)) {
                                    weekendSales = "\u2014";
                                }
                                txtWeekend.setText("\u0641\u0631\u0648\u0634 \u0622\u062e\u0631 \u0647\u0641\u062a\u0647: " + weekendSales);
                                UiFactory.setColorAndSize(181, 140, 255, txtWeekend, 10.5f);
                                txtWeekend.setGravity(5);
                                txtWeekend.setPadding(0, mainActivity.dp(5), 0, 0);
                                principalLayout.addView(txtWeekend);
                                TextView txtTotal = new TextView(mainActivity);
                                // gross gets the same placeholder when blank, and weeks defaults
                                // to 0 when missing.
                                String gross = item.optString("gross");
                                if (StringUtils.isBlank(gross)) {
                                    gross = "\u2014";
                                }
                                txtTotal.setText("\u0641\u0631\u0648\u0634 \u06a9\u0644: " + gross + "   \u2022   " + item.optInt("weeks", 0) + " \u0647\u0641\u062a\u0647 \u0627\u06a9\u0631\u0627\u0646");
                                txtTotal.setTextColor(theme.secondaryTextColor);
                                txtTotal.setTextSize(10.0f);
                                txtTotal.setGravity(5);
                                txtTotal.setPadding(0, mainActivity.dp(3), 0, 0);

                                // UiFactory.addWithParams receives txtTotal with width 0,
                                // wrap-content height and weight 1, and its result serves as the
                                // column's layout params in the row.
                                row.addView(principalLayout, UiFactory.addWithParams(principalLayout, txtTotal, 0, -2, 1.0f));
                                // Tapping a card passes the item and its resolved title to
                                // SavedItemClickListener.
                                row.setOnClickListener(new SavedItemClickListener(item, mainActivity, title));

                                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                                rowParams.bottomMargin = mainActivity.dp(8);
                                container.addView(row, rowParams);
                            }
                        }
                        // showContent is called only on the success path.
                        mainActivity.showContent(rootView);
                        return;
                    }
                    // The error text comes from the response's message, then the fallbackMessage
                    // from the constructor, then a built-in default. A non-null fallbackMessage is
                    // used even if it is blank.
                    String errorMessage = json != null ? json.optString("message") : null;
                    if (errorMessage == null) {
                        errorMessage = "";
                    }
                    if (StringUtils.isBlank(errorMessage)) {
                        errorMessage = (String) message;
                        if (errorMessage == null) {
                            errorMessage = "\u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u062f\u0627\u062f\u0647 \u0628\u0627\u06a9\u0633 \u0622\u0641\u06cc\u0633 \u0628\u0631\u0642\u0631\u0627\u0631 \u0646\u0634\u062f";
                        }
                    }
                    container.addView(mainActivity.createErrorView("\u0628\u0627\u06a9\u0633 \u0622\u0641\u06cc\u0633 \u062f\u0631\u06cc\u0627\u0641\u062a \u0646\u0634\u062f", errorMessage));
                    // Retry runs MainActivityAction with code 4, spans the full width at dp(46)
                    // tall and sits dp(8) below the error view.
                    TextView retryButton = mainActivity.createButton("\u062a\u0644\u0627\u0634 \u0645\u062c\u062f\u062f", new MainActivityAction(mainActivity, 4), false);
                    LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-1, mainActivity.dp(46));
                    retryParams.topMargin = mainActivity.dp(8);
                    container.addView(retryButton, retryParams);
                }
                return;
            }
            case 1: {
                // Cleared in both outcomes, so a failed reload shows only the empty view.
                container.removeAllViews();
                MainActivity mainActivity = (MainActivity) activity;
                // A failed request and a null response both lead to the empty view below.
                if (success) {
                    JSONObject json = (JSONObject) data;
                    if (json != null) {
                        JSONArray items = json.optJSONArray("items");
                        if (items == null) {
                            items = new JSONArray();
                        }
                        int length = items.length();
                        int added = 0;
                        for (int index = 0; index < length; index++) {
                            JSONObject item = items.optJSONObject(index);
                            if (item != null) {
                                // An item is identified by its id, or by its slug when the id is
                                // blank.
                                String id = item.optString("id");
                                if (StringUtils.isBlank(id)) {
                                    id = item.optString("slug");
                                }
                                // Skip the release that is currently shown
                                if (StringUtils.isBlank(id) || !id.equals((String) message)) {
                                    container.addView(mainActivity.createItemCard(item, mainActivity.dp(134), mainActivity.dp(244)));
                                    // At most 14 cards: adding the 14th ends the loop, and skipped
                                    // or null entries do not count toward the limit.
                                    if (++added >= 14) {
                                        break;
                                    }
                                }
                            }
                        }
                        // If the list was empty or every item was skipped, the whole section is
                        // hidden (8 is View.GONE).
                        if (added == 0) {
                            rootView.setVisibility(8);
                        }
                        // bindRow runs even when the row ended up hidden.
                        mainActivity.bindRow((ScrollRowView) state, container);
                        return;
                    }
                }
                // The failure path calls hideLoading before adding the empty view.
                mainActivity.hideLoading();
                container.addView(mainActivity.createEmptyView());
                return;
            }
            default: {
                OnboardingActivity onboardingActivity = (OnboardingActivity) activity;
                // Builds a focus map for the focusables under root, but only when there are at
                // least two, since a single view has no neighbour.
                ArrayList<View> views = new ArrayList<>();
                OnboardingActivity.collectFocusables(container, views);
                if (views.size() >= 2) {
                    for (View view : views) {
                        // -1 is View.NO_ID. The setNextFocus*Id calls need real ids, so every view
                        // gets a generated one before any links are set.
                        if (view.getId() == -1) {
                            view.setId(View.generateViewId());
                        }
                    }
                    for (View current : views) {
                        // DialogOption holds the view's centre as (x, y).
                        DialogOption center = OnboardingActivity.centerOf(current);
                        int centerX = ((Number) center.first).intValue();
                        int centerY = ((Number) center.second).intValue();
                        // A copy of the list without the current view, so a view cannot be chosen
                        // as its own neighbour.
                        ArrayList<View> others = new ArrayList<>();
                        for (View other : views) {
                            if (other != current) {
                                others.add(other);
                            }
                        }
                        // SeekBars get no left or right targets, which leaves those keys to the
                        // bar's own progress handling.
                        if (!(current instanceof SeekBar)) {
                            // The two flags choose the direction: (true, false) is left, (true,
                            // true) right, (false, false) up and (false, true) down. A null result
                            // leaves that direction at the framework default.
                            View left = OnboardingActivity.findNeighbor(others, centerX, centerY, current, onboardingActivity, true, false);
                            if (left != null) {
                                current.setNextFocusLeftId(left.getId());
                            }
                            View right = OnboardingActivity.findNeighbor(others, centerX, centerY, current, onboardingActivity, true, true);
                            if (right != null) {
                                current.setNextFocusRightId(right.getId());
                            }
                        }
                        View up = OnboardingActivity.findNeighbor(others, centerX, centerY, current, onboardingActivity, false, false);
                        if (up != null) {
                            current.setNextFocusUpId(up.getId());
                        }
                        View down = OnboardingActivity.findNeighbor(others, centerX, centerY, current, onboardingActivity, false, true);
                        if (down != null) {
                            current.setNextFocusDownId(down.getId());
                        }
                    }
                }

                // Both buttons need ids before page views can point at them.
                View backButton = (TextView) data;
                if (backButton.getId() == -1) {
                    backButton.setId(View.generateViewId());
                }
                View nextButton = (TextView) message;
                if (nextButton.getId() == -1) {
                    nextButton.setId(View.generateViewId());
                }
                ArrayList<View> pageViews = new ArrayList<>();
                // Page-content focusables are gathered separately so the page can be linked to the
                // buttons.
                OnboardingActivity.collectFocusables(rootView, pageViews);
                for (View view : pageViews) {
                    if (view.getId() == -1) {
                        view.setId(View.generateViewId());
                    }
                }
                if (!pageViews.isEmpty()) {
                    Iterator<View> positionIterator = pageViews.iterator();
                    if (!positionIterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    // maxY ends as the largest vertical centre, which is the lowest row on the
                    // page.
                    int maxY = OnboardingActivity.verticalCenter(positionIterator.next());
                    while (positionIterator.hasNext()) {
                        int y = OnboardingActivity.verticalCenter(positionIterator.next());
                        if (maxY < y) {
                            maxY = y;
                        }
                    }

                    // Views in the lowest row of the page move focus down to the next button
                    ArrayList<View> bottomViews = new ArrayList<>();
                    for (View view : pageViews) {
                        // A view is in the bottom row when its centre is within dp(34) of maxY.
                        // For example, with maxY at 900 and dp(34) at 34, views centred at 870 and
                        // 900 qualify, but one at 860 does not.
                        if (maxY - OnboardingActivity.verticalCenter(view) <= onboardingActivity.dp(34)) {
                            bottomViews.add(view);
                        }
                    }
                    for (View view : bottomViews) {
                        view.setNextFocusDownId(nextButton.getId());
                    }
                    // Up from each button goes to the bottom-row view whose horizontal centre is
                    // closest to that button; the strict comparison keeps the earlier view on a
                    // tie.
                    int nextX = OnboardingActivity.horizontalCenter(nextButton);
                    int backX = OnboardingActivity.horizontalCenter(backButton);
                    Iterator<View> nextIterator = bottomViews.iterator();
                    View closestToNext;
                    if (!nextIterator.hasNext()) {
                        closestToNext = null;
                    } else {
                        closestToNext = nextIterator.next();
                        if (nextIterator.hasNext()) {
                            int bestDistance = Math.abs(OnboardingActivity.horizontalCenter(closestToNext) - nextX);
                            do {
                                View candidate = nextIterator.next();
                                int distance = Math.abs(OnboardingActivity.horizontalCenter(candidate) - nextX);
                                if (bestDistance > distance) {
                                    bestDistance = distance;
                                    closestToNext = candidate;
                                }
                            } while (nextIterator.hasNext());
                        }
                    }

                    // If no bottom-row view was chosen, the first page view is used.
                    View upFromNext = closestToNext == null ? (View) CollectionUtils.first(pageViews) : closestToNext;

                    Iterator<View> backIterator = bottomViews.iterator();
                    View closestToBack;
                    if (!backIterator.hasNext()) {
                        closestToBack = null;
                    } else {
                        closestToBack = backIterator.next();
                        if (backIterator.hasNext()) {
                            int bestDistance = Math.abs(OnboardingActivity.horizontalCenter(closestToBack) - backX);
                            do {
                                View candidate = backIterator.next();
                                int distance = Math.abs(OnboardingActivity.horizontalCenter(candidate) - backX);
                                if (bestDistance > distance) {
                                    closestToBack = candidate;
                                    bestDistance = distance;
                                }
                            } while (backIterator.hasNext());
                        }
                    }
                    View upFromBack = closestToBack == null ? (View) CollectionUtils.first(pageViews) : closestToBack;
                    nextButton.setNextFocusUpId(upFromNext.getId());
                    // A disabled back button gets no up link.
                    if (backButton.isEnabled()) {
                        backButton.setNextFocusUpId(upFromBack.getId());
                    }
                }
                // With back enabled, left and right on either button both lead to the other one,
                // so the pair wraps. With back disabled, the buttons keep their default side
                // links.
                if (backButton.isEnabled()) {
                    backButton.setNextFocusLeftId(nextButton.getId());
                    backButton.setNextFocusRightId(nextButton.getId());
                    nextButton.setNextFocusLeftId(backButton.getId());
                    nextButton.setNextFocusRightId(backButton.getId());
                }
                ArrayList<View> focusables = (ArrayList<View>) state;
                // Each non-SeekBar focusable gets a KeyNavListener with code 2, and only while
                // isKeyNavigationEnabled, which is checked for each view.
                for (View view : focusables) {
                    if (onboardingActivity.isKeyNavigationEnabled() && !(view instanceof SeekBar)) {
                        view.setOnKeyListener(new KeyNavListener(2, onboardingActivity));
                    }
                }
                ArrayList<View> rootViews = new ArrayList<>();
                // Collected from root again, after the ids were assigned, to choose the view that
                // gets initial focus.
                OnboardingActivity.collectFocusables(container, rootViews);
                // The next button keeps focus unless a better target is found
                if (success) {
                    // Takes the first root focusable whose parent chain reaches pageContent,
                    // including pageContent itself.
                    View found = null;
                    for (View candidate : rootViews) {
                        View ancestor = candidate;
                        // Climbs through parents until it reaches pageContent or a parent that is
                        // not a View; a non-null result means the candidate lies inside the page.
                        while (ancestor != null && ancestor != rootView) {
                            ViewParent parent = ancestor.getParent();
                            ancestor = parent instanceof View ? (View) parent : null;
                        }
                        if (ancestor != null) {
                            found = candidate;
                            break;
                        }
                    }
                    if (found != null) {
                        nextButton = found;
                    }
                } else {
                    // Restores the saved focusIndex clamped into range: with 5 focusables, index 7
                    // becomes 4. With none, the bound is 0, and if getOrNull gives null the next
                    // button keeps focus.
                    int focusIndex = onboardingActivity.focusIndex;
                    int lastIndex = rootViews.size() - 1;
                    View indexed = (View) CollectionUtils.getOrNull(rootViews, MathUtils.clamp(focusIndex, 0, lastIndex < 0 ? 0 : lastIndex));
                    if (indexed != null) {
                        nextButton = indexed;
                    }
                }
                // The chosen view takes focus, and updateFocusState is then given that view and
                // the focusables list.
                nextButton.requestFocus();
                onboardingActivity.updateFocusState(nextButton, focusables);
                // Posts DispatchTask with code 15 through the root view, to run 140 ms later.
                container.postDelayed(new DispatchTask(onboardingActivity, focusables, 15), 140L);
                return;
            }
        }
    }
}
