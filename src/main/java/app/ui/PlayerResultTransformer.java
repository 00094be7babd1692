/*
 * Callback bodies for PlayerActivity's API results, chosen by mode. Mode 0 closes the player
 * whatever the result. Mode 1 turns a pack list into a dialog with a header and close button, one
 * tab per pack, and a scrolling grid that starts with the first pack. All of these share a
 * ValueHolder that receives the dialog after the views are built. Any other mode shows the failure
 * message as a toast or, on success, posts a PlayerTask to the activity's handler after 120 ms.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.PlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlayerResultTransformer implements Transformer {
    public final int mode;
    public final PlayerActivity activity;

    public PlayerResultTransformer(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public Object transform(Object value) {
        switch (this.mode) {
            case 0: {
                ApiClient.ApiResult result = (ApiClient.ApiResult) value;
                PlayerActivity player = this.activity;
                Intrinsics.checkNotNullParameter(result, "it");
                // The result is only checked for null; whether it succeeded or failed, the
                // activity finishes.
                player.finish();
                return EmptyResult.instance;
            }
            case 1: {
                ApiClient.ApiResult result = (ApiClient.ApiResult) value;
                PlayerActivity player = this.activity;
                Intrinsics.checkNotNullParameter(result, "result");
                JSONObject data = result.data;
                // Missing data and a missing packs array both become an empty array, which then
                // takes the failure branch.
                JSONArray packs = data != null ? data.optJSONArray("packs") : null;

                if (packs == null) {
                    packs = new JSONArray();
                }
                if (!result.success || packs.length() == 0) {
                    String message = result.message;
                    // A blank server message is replaced by fixed fallback text; duration 0 is
                    // Toast.LENGTH_SHORT.
                    Toast.makeText(player, StringUtils.isBlank(message) ? "استیکرها دریافت نشد" : message, 0).show();
                } else {
                    // Created empty because the close button, the tabs and fillPackGrid need a way
                    // to reach the dialog before it exists; it is filled right after the dialog is
                    // created below.
                    final ValueHolder valueHolder = new ValueHolder();
                    // A screen wider than tall counts as landscape; a square screen is treated as
                    // portrait.
                    final boolean landscape =
                            player.getResources().getDisplayMetrics().widthPixels > player.getResources().getDisplayMetrics().heightPixels;
                    final LinearLayout root = new LinearLayout(player);
                    root.setOrientation(1);
                    // Layout direction 1 is right-to-left, which matches the right gravity (5)
                    // used for the titles.
                    root.setLayoutDirection(1);
                    root.setPadding(player.dp(10), player.dp(10), player.dp(10), player.dp(10));
                    root.setBackground(player.roundedBackground(26, 246, 86));
                    LinearLayout header = new LinearLayout(player);
                    header.setOrientation(0);
                    header.setLayoutDirection(1);
                    header.setGravity(16);
                    LinearLayout titles = new LinearLayout(player);
                    titles.setOrientation(1);
                    titles.setGravity(5);
                    TextView title = new TextView(player);
                    title.setText("استیکر و GIF");
                    title.setTextColor(-1);
                    title.setTextSize(17.0f);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setGravity(5);
                    titles.addView(title);
                    TextView subtitle = new TextView(player);
                    subtitle.setText("همان بسته‌های گفت‌وگو و کامنت فیلم‌نما");
                    UiFactory.styleText(subtitle, player.secondaryTextColor, 9.8f, 5);
                    // The params returned by UiFactory.addWithParams, which is also given
                    // subtitle, are the ones used to place titles in the header.
                    header.addView(titles, UiFactory.addWithParams(titles, subtitle, 0, -2, 1.0f));
                    TextView close = new TextView(player);
                    close.setText("×");
                    UiFactory.styleText(close, -1, 22.0f, 17);
                    close.setBackground(player.roundedBackground(999, 214, 60));
                    close.setOnClickListener(new DialogDismissClickListener(valueHolder, 9));
                    ViewGroup.MarginLayoutParams closeParams = new LinearLayout.LayoutParams(player.dp(42), player.dp(42));
                    closeParams.setMarginStart(player.dp(6));
                    header.addView(close, closeParams);
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
                    headerParams.bottomMargin = player.dp(7);
                    root.addView(header, headerParams);
                    HorizontalScrollView tabsScroll = new HorizontalScrollView(player);
                    tabsScroll.setHorizontalScrollBarEnabled(false);
                    // Mode 2 is OVER_SCROLL_NEVER.
                    tabsScroll.setOverScrollMode(2);
                    tabsScroll.setLayoutDirection(1);
                    LinearLayout tabs = new LinearLayout(player);
                    tabs.setOrientation(0);
                    tabs.setLayoutDirection(1);
                    tabs.setPadding(player.dp(2), player.dp(3), player.dp(2), player.dp(6));
                    tabsScroll.addView(tabs);
                    // The tab row has a fixed height of 48 dp.
                    root.addView(tabsScroll, new LinearLayout.LayoutParams(-1, player.dp(48)));
                    ScrollView scrollView = new ScrollView(player);
                    scrollView.setFillViewport(true);
                    final GridLayout gridLayout = new GridLayout(player);

                    // Large screens get 5 columns in any orientation; other screens get 4 in
                    // landscape and 3 in portrait.
                    int columns = 3;
                    if (player.isLargeScreen()) {
                        columns = 5;
                    } else if (landscape) {
                        columns = 4;
                    }
                    gridLayout.setColumnCount(columns);
                    gridLayout.setAlignmentMode(0);
                    gridLayout.setUseDefaultMargins(false);
                    scrollView.addView(gridLayout);
                    // Height 0 with weight 1 gives the grid's scroll view whatever height the
                    // header and tab row leave.
                    root.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                    // Every tab listener gets this same list, and the loop adds all tabs to it
                    // before the dialog is shown, so a click always sees the full set.
                    final ArrayList tabViews = new ArrayList();
                    int length = packs.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject pack = packs.optJSONObject(i);
                        // Entries that are not objects get no tab, but i still counts them, so a
                        // fallback label uses the position: the third entry is numbered 3 even if
                        // an earlier one was skipped.
                        if (pack != null) {
                            String label = pack.optString("label");
                            // The tab text falls back from label to name, and then to a numbered
                            // default.
                            if (StringUtils.isBlank(label)) {
                                label = pack.optString("name");

                                if (StringUtils.isBlank(label)) {
                                    label = UiFactory.appendInt(i + 1, "بسته ");
                                }
                            }
                            TextView tab = new TextView(player);
                            tab.setText(label);
                            tab.setTextColor(-1);
                            tab.setTextSize(10.5f);
                            tab.setTypeface(Typeface.DEFAULT_BOLD);
                            tab.setGravity(17);
                            tab.setPadding(player.dp(12), 0, player.dp(12), 0);
                            tab.setClickable(true);
                            tab.setFocusable(true);
                            // Only the tab at index 0 starts highlighted, matching the grid filled
                            // from pack 0 below; if entry 0 is not an object, no tab is
                            // highlighted and the grid starts empty.
                            tab.setBackground(i == 0 ? player.accentBackground(999) : player.roundedBackground(999, 210, 52));
                            tab.setOnClickListener(new ActionClickListener(tabViews, tab, player, pack, gridLayout, scrollView, valueHolder, landscape));
                            tabViews.add(tab);
                            ViewGroup.MarginLayoutParams tabParams = new LinearLayout.LayoutParams(-2, player.dp(38));
                            tabParams.setMarginStart(player.dp(4));
                            tabParams.setMarginEnd(player.dp(4));
                            tabs.addView(tab, tabParams);
                        }
                    }
                    if (packs.length() > 0) {
                        JSONObject firstPack = packs.optJSONObject(0);
                        if (firstPack != null) {
                            PlayerActivity.fillPackGrid(gridLayout, player, scrollView, valueHolder, landscape, firstPack);
                        }
                    }
                    Dialog dialog = new AlertDialog.Builder(player).setView(root).create();

                    // Filled before show() so any listener that reads the holder finds the dialog.
                    valueHolder.value = dialog;
                    if (dialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    dialog.show();
                    Object shownDialog = valueHolder.value;
                    if (shownDialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    Window window = ((AlertDialog) shownDialog).getWindow();
                    if (window != null) {
                        // A transparent window background lets root's rounded background be the
                        // visible shape.
                        window.setBackgroundDrawable(new ColorDrawable(0));
                    }
                    // Large screens use 690 dp; other screens use 78% of the screen width in
                    // landscape or 95% in portrait, e.g. 1080 px in portrait gives 1026 px.
                    int width = player.isLargeScreen() ? player.dp(690) : (int) (player.getResources().getDisplayMetrics().widthPixels * (landscape ? 0.78f : 0.95f));
                    // Height is 82% of the screen height in landscape and 68% in portrait, e.g.
                    // 2400 px in portrait gives 1632 px.
                    int height = (int) (player.getResources().getDisplayMetrics().heightPixels * (landscape ? 0.82f : 0.68f));
                    Object sizedDialog = valueHolder.value;
                    if (sizedDialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dialog");
                        throw null;
                    }
                    Window window2 = ((AlertDialog) sizedDialog).getWindow();
                    if (window2 != null) {
                        // These pixel sizes are applied after show(), while the dialog is already
                        // displayed.
                        window2.setLayout(width, height);
                    }
                }
                return EmptyResult.instance;
            }
            default: {
                ApiClient.ApiResult result = (ApiClient.ApiResult) value;
                PlayerActivity player = this.activity;
                Intrinsics.checkNotNullParameter(result, "result");
                if (!result.success) {
                    String message = result.message;
                    Toast.makeText(player, StringUtils.isBlank(message) ? "پیام ارسال نشد" : message, 0).show();
                } else {
                    // The follow-up PlayerTask runs 120 ms later on the activity's handler rather
                    // than inside this callback.
                    player.handler.postDelayed(new PlayerTask(player, 10), 120L);
                }
                return EmptyResult.instance;
            }
        }
    }
}
