/*
 * Runs one menu action chosen by the integer id given at construction. `compute()` switches on
 * that id. Most ids call straight into `MainActivity`. A few fetch data: case 0 requests
 * notifications, case 1 loads boot data and case 6 loads plans. Cases 18, 20 and 21 build and show
 * settings dialogs. In those dialogs the editable values live in small mutable holders that the
 * controls' listeners and the save button share, and each dialog is put into a holder after
 * creation so close and save listeners built earlier can reach it. Case 0 returns the API result;
 * every other branch returns the shared `EmptyResult` or throws.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AnimatedView;
import ir.quadetor.app.AppFonts;
import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance pairs one activity with one id, so one `compute()` serves every menu entry.
 * Creating an instance does nothing until `compute()` is called.
 */
public final class MainMenuAction3 implements Producer {
    /**
     * Selects the branch in `compute()`. Ids 0 through 28 have their own case; any other value,
     * negative ones included, falls to the update branch at the end.
     */
    public final int actionId;
    public final MainActivity activity;

    public MainMenuAction3(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object compute() {
        int i = this.actionId;
        MainActivity activity = this.activity;
        // Every branch except case 0 either returns this one shared instance or throws, so only
        // the notifications branch hands back real data.
        EmptyResult emptyResult = EmptyResult.instance;
        switch (i) {
            case 0:
                JSONObject jSONObject = new JSONObject();
                // `put` declares `JSONException`, so it is rethrown unchecked and `compute()` need
                // not declare it; the body sent is `{page: 1, limit: 50}`.
                try {
                    jSONObject.put("page", 1);
                    jSONObject.put("limit", 50);
                } catch (JSONException e) {
                    throw rethrowUnchecked(e);
                }
                ApiClient.instance.getClass();
                // Requests the first page of up to 50 notifications with a POST.
                ApiClient.ApiResult apiResult = ApiClient.request(activity, "notifications_list", "POST", jSONObject, true);
                JSONObject jSONObject2 = apiResult.data;
                // When `data` is null, or holds no "stats" object, the saved stats stay as they
                // were; the result is returned either way for the caller to inspect.
                if (jSONObject2 != null) {
                    JSONObject optJSONObject = jSONObject2.optJSONObject("stats");
                    if (optJSONObject != null) {
                        Session.instance.getClass();
                        Session.saveStats(activity, optJSONObject);
                    }
                }
                return apiResult;
            case 1:
                // Boot data is tried in three steps. If boot has finished, the follow-up runs on
                // the UI thread. Otherwise cached boot data is used if present. Only when neither
                // holds is `baseUrl` with "?action=boot" appended loaded over the network, with
                // `ActivityListener` receiving it.
                if (activity.bootFinished) {
                    activity.runOnUiThread(new ActivityActionRunnable(activity, 1));
                } else {
                    String cachedBoot = activity.cachedBootData();
                    if (cachedBoot != null) {
                        // A non-null cached string is handed to `ActivityTask` on the UI thread,
                        // so no request is made in this case.
                        activity.runOnUiThread(new ActivityTask(activity, cachedBoot));
                    } else {
                        activity.loadUrl(UiFactory.concat(activity.baseUrl, "?action=boot"), new ActivityListener(activity));
                    }
                }
                return emptyResult;
            case 2:
                activity.showNotifications();
                return emptyResult;
            case 3:
                activity.showSettings();
                return emptyResult;
            case 4:
                activity.startActivity(new Intent(activity, DownloadsActivity.class));
                return emptyResult;
            case 5:
                activity.showAccount();
                return emptyResult;
            case 6:
                activity.getClass();
                Session.instance.getClass();
                JSONObject jSONObjectLoadPlans = Session.getPlans(activity);
                JSONArray jSONArrayOptJSONArray = jSONObjectLoadPlans.optJSONArray("plans");
                // A missing "plans" array counts as length 0, so both an absent and an empty array
                // lead to fetching prices instead of showing plans.
                if ((jSONArrayOptJSONArray != null ? jSONArrayOptJSONArray.length() : 0) > 0) {
                    MainActivity.showPlans(activity, jSONObjectLoadPlans);
                } else {
                    // The info message is shown before the load starts. `ApiClient.loadPrices`
                    // then reports to a `MainActivityHandler` built with code 5.
                    MessageUtils.show(activity, Localizer.localize(activity, "در حال دریافت قیمت\u200cهای سایت…", "Loading website prices…"), MessageUtils.MessageType.INFO);
                    ApiClient apiClient = ApiClient.instance;
                    MainActivityHandler mainActivityHandler = new MainActivityHandler(activity, 5);
                    apiClient.getClass();
                    ApiClient.loadPrices(activity, mainActivityHandler);
                }
                return emptyResult;
            case 7:
                activity.showFavorites();
                return emptyResult;
            case 8:
                activity.showSearch();
                return emptyResult;
            case 9:
                activity.showHistory();
                return emptyResult;
            case 10:
                activity.showGenres();
                return emptyResult;
            case 11:
                activity.showCollections();
                return emptyResult;
            case 12:
                activity.openHome();
                return emptyResult;
            case 13:
                activity.showCategories();
                return emptyResult;
            case 14:
                // Cases 14 and 15 differ only in title and list key; both pass 1 as the first
                // argument.
                activity.showTopList(1, "۲۵۰ فیلم برتر IMDb", "top-movies");
                return emptyResult;
            case 15:
                activity.showTopList(1, "۲۵۰ سریال برتر IMDb", "top-series");
                return emptyResult;
            case 16:
                // Several ids open the same screen: 16 repeats 3, 22 and 26 repeat 8, 24 repeats
                // 7, and 25 repeats 13.
                activity.showSettings();
                return emptyResult;
            case 17:
                // Throws when the activity is null, before any preference is touched.
                Intrinsics.checkNotNullParameter(activity, "context");
                // Removes 14 theme, player, subtitle and download keys; "lang_code" is not among
                // them, so the language choice survives the reset. `apply()` updates the in-memory
                // preferences at once and writes to disk later, so `applyTheme` and `applyFont`
                // right after it already read the defaults.
                activity.getSharedPreferences("bm_smart_cinema", 0).edit().remove("ui_theme_mode").remove("ui_app_font_mode").remove("ui_accent").remove("player_seek_seconds").remove("subtitle_enabled").remove("subtitle_text_color").remove("subtitle_background_mode").remove("subtitle_scale").remove("subtitle_delay_ms").remove("subtitle_font_mode").remove("player_auto_next").remove("subtitle_bold").remove("subtitle_position").remove("download_behavior").apply();
                activity.applyTheme();
                activity.applyFont();
                // `showSettings` runs again so the settings screen is rebuilt from the defaults
                // just restored.
                activity.showSettings();
                Toast.makeText(activity, "تنظیمات بازنشانی شد", 0).show();
                return emptyResult;
            case 18:
                activity.getClass();
                // Each holder is one object shared by reference with the listeners below. A change
                // made by a control is written into the holder, and the save listener later reads
                // the same holder.
                BooleanHolder subtitleEnabled = new BooleanHolder();
                subtitleEnabled.value = ThemeColors.prefs(activity).getBoolean("subtitle_enabled", true);
                IntRef textColor = new IntRef();
                // -256 is the default when no color is saved. It is also one of the swatch values
                // below, so with no saved value the matching swatch starts checked.
                textColor.element = ThemeColors.prefs(activity).getInt("subtitle_text_color", -256);
                ValueHolder backgroundMode = new ValueHolder();
                backgroundMode.value = ThemeColors.subtitleBackgroundMode(activity);
                ValueHolder fontMode = new ValueHolder();
                fontMode.value = ThemeColors.subtitleFontMode(activity);
                BooleanHolder bold = new BooleanHolder();
                bold.value = ThemeColors.prefs(activity).getBoolean("subtitle_bold", true);
                IntRef scale = new IntRef();
                scale.element = ThemeColors.subtitleScale(activity);
                // Stays empty until the dialog is created near the end. The close and save
                // listeners receive the holder now and read the dialog from it only when clicked.
                ValueHolder dialogHolder = new ValueHolder();
                ThemeColors.Theme theme = ThemeColors.current(activity);
                LinearLayout linearLayoutCreateColumn = UiFactory.createColumn(activity, 1);
                linearLayoutCreateColumn.setPadding(activity.dp(18), activity.dp(17), activity.dp(18), activity.dp(18));
                int cornerRadius = activity.dp(28);
                int borderColor = theme.borderColor;
                // The border keeps the theme border color's RGB but forces its alpha to 155 of
                // 255.
                linearLayoutCreateColumn.setBackground(activity.roundedBackground(theme.backgroundColor, cornerRadius, Color.argb(155, Color.red(borderColor), Color.green(borderColor), Color.blue(borderColor))));
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(0);
                linearLayout.setGravity(16);
                // Direction 1 is right-to-left, so the title, which takes weight 1, sits on the
                // right and the 38dp close button on the left.
                linearLayout.setLayoutDirection(1);
                TextView textViewCreateLabel = UiFactory.createLabel(activity, "تنظیمات زیرنویس");
                textViewCreateLabel.setTextColor(activity.primaryTextColor);
                textViewCreateLabel.setTextSize(21.0f);
                textViewCreateLabel.setTypeface(Typeface.DEFAULT_BOLD);
                textViewCreateLabel.setGravity(5);
                linearLayout.addView(textViewCreateLabel, new LinearLayout.LayoutParams(0, -2, 1.0f));
                TextView textViewCreateLabel2 = UiFactory.createLabel(activity, "×");
                textViewCreateLabel2.setTextColor(activity.primaryTextColor);
                textViewCreateLabel2.setTextSize(23.0f);
                textViewCreateLabel2.setTypeface(Typeface.DEFAULT_BOLD);
                textViewCreateLabel2.setGravity(17);
                textViewCreateLabel2.setBackground(activity.panelBackground(16, 226, 62, false));
                // Closes the dialog through `dialogHolder`, which is filled before the dialog is
                // shown, so by the time the button can be tapped the holder is set.
                textViewCreateLabel2.setOnClickListener(new DialogDismissClickListener(dialogHolder, 1));
                linearLayout.addView(textViewCreateLabel2, new LinearLayout.LayoutParams(activity.dp(38), activity.dp(38)));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                layoutParams.bottomMargin = activity.dp(14);
                linearLayoutCreateColumn.addView(linearLayout, layoutParams);
                TextView textView = new TextView(activity);
                textView.setText("نمایش زیرنویس");
                textView.setTextColor(activity.primaryTextColor);
                textView.setTextSize(13.5f);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(5);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams2.bottomMargin = activity.dp(8);
                linearLayoutCreateColumn.addView(textView, layoutParams2);
                AnimatedView animatedView = new AnimatedView(activity);
                animatedView.setChecked(subtitleEnabled.value, false, false);
                // `ActionCallback` with code 3 gets the same `subtitleEnabled` holder, so the
                // switch state reaches the save button through it.
                animatedView.setOnCheckedChangeListener(new ActionCallback(3, subtitleEnabled));
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(activity.dp(120), activity.dp(38));
                layoutParams3.gravity = 5;
                layoutParams3.bottomMargin = activity.dp(16);
                linearLayoutCreateColumn.addView(animatedView, layoutParams3);
                TextView textView2 = new TextView(activity);
                textView2.setText("رنگ متن");
                textView2.setTextColor(activity.primaryTextColor);
                textView2.setTextSize(13.5f);
                textView2.setTypeface(Typeface.DEFAULT_BOLD);
                textView2.setGravity(5);
                linearLayoutCreateColumn.addView(textView2);
                // Seven packed ARGB swatch colors; the last is built from RGB 255, 193, 7. A
                // swatch shows a check mark when its value equals `textColor.element`.
                List listAsList = ListUtils.listOf(new Integer[]{-1, -256, -16777216, -65536, -16776961, -16711936, Color.rgb(255, 193, 7)});
                ArrayList arrayList = new ArrayList();
                ScrollRowView horizontalScrollView = new ScrollRowView(activity);
                horizontalScrollView.setHorizontalScrollBarEnabled(false);
                LinearLayout linearLayoutCreateRow = UiFactory.createRow(activity, 0, 1);
                linearLayoutCreateRow.setPadding(0, activity.dp(8), 0, activity.dp(8));
                Iterator it = listAsList.iterator();
                int i19 = 0;
                while (it.hasNext()) {
                    Object next = it.next();
                    int i20 = i19 + 1;
                    // The counter goes negative only if it wraps past `Integer.MAX_VALUE`. It is
                    // checked before use, and `ListUtils` is called if it has wrapped.
                    if (i19 < 0) {
                        ListUtils.throwIndexOverflow();
                        throw null;
                    }
                    int iIntValue = ((Number) next).intValue();
                    TextView textView3 = new TextView(activity);
                    textView3.setText(iIntValue == textColor.element ? "✓" : "");
                    // -16777216 is opaque black (0xFF000000), so the mark is white on the black
                    // swatch and black on every other one.
                    textView3.setTextColor(iIntValue == -16777216 ? -1 : -16777216);
                    textView3.setTextSize(15.0f);
                    textView3.setGravity(17);
                    // Each listener gets the shared `textColor` ref, the full color list and
                    // `arrayList`. The list is still being filled here, but it holds all seven
                    // views by the time any swatch can be tapped.
                    textView3.setOnClickListener(new SelectionClickListener(textColor, iIntValue, arrayList, textView3, activity, listAsList));
                    MainActivity.applyPressEffect(activity, textView3, 999, 1.08f, 0.0f);
                    arrayList.add(textView3);
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(activity.dp(42), activity.dp(42));
                    layoutParams4.setMarginStart(activity.dp(7));
                    linearLayoutCreateRow.addView(textView3, layoutParams4);
                    i19 = i20;
                }
                // Runs once after every swatch exists, giving them their starting look from
                // `textColor`.
                MainActivity.refreshColorSwatches(arrayList, activity, listAsList, textColor);
                horizontalScrollView.addView(linearLayoutCreateRow);
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams5.bottomMargin = activity.dp(10);
                linearLayoutCreateColumn.addView(horizontalScrollView, layoutParams5);
                TextView textView4 = new TextView(activity);
                textView4.setText("پس\u200cزمینه زیرنویس");
                textView4.setTextColor(activity.primaryTextColor);
                textView4.setTextSize(13.5f);
                textView4.setTypeface(Typeface.DEFAULT_BOLD);
                textView4.setGravity(5);
                linearLayoutCreateColumn.addView(textView4);
                LinearLayout linearLayoutCreateRow2 = UiFactory.createRow(activity, 0, 1);
                linearLayoutCreateRow2.setPadding(0, activity.dp(4), 0, activity.dp(4));
                ArrayList arrayList2 = new ArrayList();
                // Each option pairs a stored key (`first`) with a Persian label (`second`). The
                // key is what `backgroundMode` is compared with.
                Iterator it2 = ListUtils.listOf(new DialogOption[]{new DialogOption("transparent", "شفاف"), new DialogOption("black", "مشکی"), new DialogOption("white", "سفید"), new DialogOption("yellow", "زرد"), new DialogOption("red", "قرمز"), new DialogOption("blue", "آبی"), new DialogOption("pink", "صورتی")}).iterator();
                int i21 = 0;
                while (it2.hasNext()) {
                    Object next2 = it2.next();
                    int i22 = i21 + 1;
                    if (i21 < 0) {
                        ListUtils.throwIndexOverflow();
                        throw null;
                    }
                    DialogOption dialogOption = (DialogOption) next2;
                    // A button starts selected when its key equals the saved background mode.
                    // `DeferredTask` with code 1 gets the shared holder and `arrayList2`, which is
                    // complete by the time any button is clicked.
                    TextView optionView = activity.optionButton((String) dialogOption.second, new DeferredTask(backgroundMode, dialogOption, arrayList2, activity, theme, 1), Intrinsics.areEqual(backgroundMode.value, dialogOption.first));
                    // Stores the key with the view rather than with the label, so restyling can
                    // match each button to its key.
                    arrayList2.add(new DialogOption(dialogOption.first, optionView));
                    LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(activity.dp(82), activity.dp(43));
                    // Only buttons after the first get a 5dp start margin, so the row begins
                    // without a gap.
                    if (i21 > 0) {
                        layoutParams6.setMarginStart(activity.dp(5));
                    }
                    linearLayoutCreateRow2.addView(optionView, layoutParams6);
                    i21 = i22;
                }
                // Styles all seven buttons for the current `backgroundMode` once they have been
                // added.
                MainActivity.bindOptions(arrayList2, backgroundMode, activity, theme);
                ScrollRowView horizontalScrollView2 = new ScrollRowView(activity);
                horizontalScrollView2.setHorizontalScrollBarEnabled(false);
                horizontalScrollView2.addView(linearLayoutCreateRow2);
                LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams7.topMargin = activity.dp(8);
                layoutParams7.bottomMargin = activity.dp(14);
                linearLayoutCreateColumn.addView(horizontalScrollView2, layoutParams7);
                TextView textView5 = new TextView(activity);
                textView5.setText("فونت زیرنویس");
                textView5.setTextColor(activity.primaryTextColor);
                textView5.setTextSize(13.5f);
                textView5.setTypeface(Typeface.DEFAULT_BOLD);
                textView5.setGravity(5);
                linearLayoutCreateColumn.addView(textView5);
                ArrayList arrayList3 = new ArrayList();
                LinearLayout linearLayoutCreateRow3 = UiFactory.createRow(activity, 0, 1);
                AppFonts.instance.getClass();
                // The number of font buttons follows `AppFonts.fonts`; if that list is empty the
                // row stays empty.
                Iterator<AppFonts.FontProvider> it3 = AppFonts.fonts.iterator();
                int i23 = 0;
                while (it3.hasNext()) {
                    Object next3 = it3.next();
                    int i24 = i23 + 1;
                    if (i23 < 0) {
                        ListUtils.throwIndexOverflow();
                        throw null;
                    }
                    AppFonts.FontProvider fontProvider = (AppFonts.FontProvider) next3;
                    // Selection is decided by the provider key, not the label. `DeferredTask` code
                    // 2 updates `fontMode` and restyles through `arrayList3`.
                    TextView fontOptionView = activity.optionButton(fontProvider.label, new DeferredTask(fontMode, fontProvider, arrayList3, activity, theme, 2), Intrinsics.areEqual(fontMode.value, fontProvider.key));
                    // Each font button is drawn in its own typeface, so the choice can be
                    // previewed before saving.
                    fontOptionView.setTypeface(AppFonts.FontProvider.typefaceFor(activity, fontProvider.key, true));
                    arrayList3.add(new DialogOption(fontProvider.key, fontOptionView));
                    LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(activity.dp(112), activity.dp(46));
                    if (i23 > 0) {
                        layoutParams8.setMarginStart(activity.dp(7));
                    }
                    linearLayoutCreateRow3.addView(fontOptionView, layoutParams8);
                    i23 = i24;
                }
                MainActivity.bindOptions(arrayList3, fontMode, activity, theme);
                ScrollRowView horizontalScrollView3 = new ScrollRowView(activity);
                horizontalScrollView3.setHorizontalScrollBarEnabled(false);
                // Mode 2 is `OVER_SCROLL_NEVER`, so the font row shows no edge effect.
                horizontalScrollView3.setOverScrollMode(2);
                horizontalScrollView3.addView(linearLayoutCreateRow3);
                LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams9.topMargin = activity.dp(8);
                layoutParams9.bottomMargin = activity.dp(14);
                linearLayoutCreateColumn.addView(horizontalScrollView3, layoutParams9);
                TextView textView6 = new TextView(activity);
                textView6.setText("ضخامت زیرنویس");
                textView6.setTextColor(activity.primaryTextColor);
                textView6.setTextSize(13.5f);
                textView6.setTypeface(Typeface.DEFAULT_BOLD);
                textView6.setGravity(5);
                linearLayoutCreateColumn.addView(textView6);
                LinearLayout linearLayoutCreateRow4 = UiFactory.createRow(activity, 0, 1);
                // Each bold button must restyle the other, so each is kept in a holder. Both
                // `PlaybackFlagSetter` instances receive both holders before either is filled, and
                // read them only on click.
                ValueHolder boldOnHolder = new ValueHolder();
                ValueHolder boldOffHolder = new ValueHolder();
                // The first button starts selected when `bold` is true and the second when it is
                // false, so exactly one of them starts selected.
                boldOnHolder.value = activity.optionButton("پررنگ", new PlaybackFlagSetter(bold, boldOnHolder, activity, theme, boldOffHolder, 0), bold.value);
                boldOffHolder.value = activity.optionButton("معمولی", new PlaybackFlagSetter(bold, boldOnHolder, activity, theme, boldOffHolder, 1), !bold.value);
                LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(0, activity.dp(46), 1.0f);
                layoutParams10.setMarginStart(activity.dp(7));
                Object obj = boldOnHolder.value;
                // Both holders were filled just above, so these checks throw only if
                // `optionButton` returned null.
                if (obj == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("boldOn");
                    throw null;
                }
                linearLayoutCreateRow4.addView((TextView) obj, layoutParams10);
                Object obj2 = boldOffHolder.value;
                if (obj2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("boldOff");
                    throw null;
                }
                linearLayoutCreateRow4.addView((TextView) obj2, new LinearLayout.LayoutParams(0, activity.dp(46), 1.0f));
                // Sets the pair's starting look from `bold` once both buttons are in the row.
                MainActivity.updateToggle(boldOnHolder, bold, activity, theme, boldOffHolder);
                LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams11.topMargin = activity.dp(8);
                layoutParams11.bottomMargin = activity.dp(14);
                linearLayoutCreateColumn.addView(linearLayoutCreateRow4, layoutParams11);
                TextView textView7 = new TextView(activity);
                // The label shows the current scale; a scale of 100 gives text ending in "100%".
                // `FontSizeListener` gets this view and the `scale` ref, so it can change both as
                // the bar moves.
                textView7.setText("اندازه متن: " + scale.element + "%");
                textView7.setTextColor(activity.primaryTextColor);
                textView7.setTextSize(13.5f);
                textView7.setTypeface(Typeface.DEFAULT_BOLD);
                textView7.setGravity(5);
                linearLayoutCreateColumn.addView(textView7);
                SeekBar seekBar = new SeekBar(activity);
                seekBar.setMax(90);
                // Progress is scale minus 80, clamped to 0..90. A saved scale of 100 gives 20, a
                // scale of 60 clamps to 0 and one of 200 clamps to 90, so 80 sits at the start and
                // 170 at the end.
                seekBar.setProgress(MathUtils.clamp(scale.element - 80, 0, 90));
                seekBar.setProgressTintList(ColorStateList.valueOf(activity.accentColor));
                seekBar.setThumbTintList(ColorStateList.valueOf(activity.thumbColor));
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.argb(90, 255, 255, 255)));
                seekBar.setOnSeekBarChangeListener(new FontSizeListener(scale, textView7));
                LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, activity.dp(48));
                layoutParams12.bottomMargin = activity.dp(10);
                linearLayoutCreateColumn.addView(seekBar, layoutParams12);
                TextView textView8 = new TextView(activity);
                textView8.setText("ذخیره تنظیمات");
                textView8.setTextColor(theme.buttonTextColor);
                textView8.setTextSize(14.5f);
                textView8.setTypeface(Typeface.DEFAULT_BOLD);
                textView8.setGravity(17);
                textView8.setBackground(activity.accentButtonBackground(activity.dp(21)));
                // The save listener gets every holder plus the dialog holder. It therefore saves
                // the values as last changed by the controls, not the ones loaded at the start.
                textView8.setOnClickListener(new FormSubmitClickListener(activity, subtitleEnabled, textColor, backgroundMode, fontMode, bold, scale, dialogHolder));
                linearLayoutCreateColumn.addView(textView8, new LinearLayout.LayoutParams(-1, activity.dp(52)));
                FlingLimitScrollView flingLimitScrollView = new FlingLimitScrollView(activity);
                flingLimitScrollView.addView(linearLayoutCreateColumn);
                // The dialog's content view is the `FlingLimitScrollView` holding the whole
                // column.
                AlertDialog alertDialogCreate = new AlertDialog.Builder(activity).setView(flingLimitScrollView).create();
                // Filling the holder here is what lets the close and save listeners created
                // earlier reach the dialog.
                dialogHolder.value = alertDialogCreate;
                if (alertDialogCreate != null) {
                    // The dialog is shown before it is styled, because the window it styles exists
                    // only after show(). The values 540 and 52 are passed through to
                    // styleDialog unchanged.
                    alertDialogCreate.show();
                    Object obj3 = dialogHolder.value;
                    if (obj3 != null) {
                        MainActivity.styleDialog(activity, (AlertDialog) obj3, linearLayoutCreateColumn, null, 540, false, 0.0f, 52);
                        return emptyResult;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            case 19:
                activity.openProfile(false);
                return emptyResult;
            case 20:
                activity.getClass();
                // Three localized labels with a parallel array of stored keys; "ask" is both the
                // preference default and the fallback for a null string.
                String[] labels = {Localizer.localize(activity, "هر بار سؤال شود", "Ask every time"), Localizer.localize(activity, "دانلودر داخلی سینما باکس", "Cinemabox internal downloader"), Localizer.localize(activity, "مرورگر یا برنامه خارجی", "Browser or external app")};
                String[] keys = {"ask", "internal", "browser"};
                String string = activity.getSharedPreferences("bm_smart_cinema", 0).getString("download_behavior", "ask");
                // If `indexOf` gives a negative index for an unknown stored value, the first
                // entry, "ask", is preselected.
                int selected = ArrayUtils.indexOf(keys, string != null ? string : "ask");
                // The labels and the keys must stay in the same order,
                // because the listener maps the clicked index back to a key.
                new AlertDialog.Builder(activity).setTitle(Localizer.localize(activity, "روش پیش\u200cفرض دانلود", "Default download method")).setSingleChoiceItems(labels, selected >= 0 ? selected : 0, new DialogClickListener(activity, keys, 2)).setNegativeButton(Localizer.localize(activity, "لغو", "Cancel"), null).show();
                return emptyResult;
            case 21:
                ValueHolder langCode = new ValueHolder();
                // The language code comes from `activity.getPrefs()` with "fa" as default, and a
                // null string also falls back to "fa".
                String string2 = activity.getPrefs().getString("lang_code", "fa");
                langCode.value = string2 == null ? "fa" : string2;
                ValueHolder languageDialogHolder = new ValueHolder();
                LinearLayout linearLayoutCreateColumn2 = UiFactory.createColumn(activity, 1);
                linearLayoutCreateColumn2.setPadding(activity.dp(18), activity.dp(16), activity.dp(18), activity.dp(18));
                linearLayoutCreateColumn2.setBackground(activity.panelBackground(26, 242, 76, true));
                LinearLayout linearLayout2 = new LinearLayout(activity);
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(16);
                linearLayout2.setLayoutDirection(1);
                TextView textView9 = new TextView(activity);
                textView9.setText(Localizer.localize(activity, "زبان برنامه", "App language"));
                textView9.setTextColor(activity.primaryTextColor);
                textView9.setTextSize(20.0f);
                textView9.setTypeface(Typeface.DEFAULT_BOLD);
                textView9.setGravity(5);
                linearLayout2.addView(textView9, new LinearLayout.LayoutParams(0, -2, 1.0f));
                TextView textViewCreateLabel3 = UiFactory.createLabel(activity, "×");
                textViewCreateLabel3.setTextColor(activity.primaryTextColor);
                textViewCreateLabel3.setTextSize(25.0f);
                textViewCreateLabel3.setGravity(17);
                textViewCreateLabel3.setTypeface(Typeface.DEFAULT_BOLD);
                textViewCreateLabel3.setBackground(activity.roundedBackground(Color.argb(58, 255, 255, 255), activity.dp(17), Color.argb(45, 255, 255, 255)));
                // `DialogDismissClickListener` with code 0 closes the dialog through
                // `languageDialogHolder`, which is filled before `show()`.
                textViewCreateLabel3.setOnClickListener(new DialogDismissClickListener(languageDialogHolder, 0));
                LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(activity.dp(38), activity.dp(38));
                layoutParams13.setMarginStart(activity.dp(10));
                linearLayout2.addView(textViewCreateLabel3, layoutParams13);
                LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams14.bottomMargin = activity.dp(12);
                linearLayoutCreateColumn2.addView(linearLayout2, layoutParams14);
                TextView textView10 = new TextView(activity);
                textView10.setText(Localizer.localize(activity, "فارسی به صورت پیش\u200cفرض فعال است. می\u200cتوانی زبان انگلیسی را هم انتخاب کنی.", "Persian is enabled by default. You can switch to English."));
                UiFactory.styleText(textView10, activity.secondaryTextColor, 12.8f, 5);
                textView10.setPadding(0, 0, 0, activity.dp(14));
                linearLayoutCreateColumn2.addView(textView10);
                LinearLayout linearLayout3 = new LinearLayout(activity);
                linearLayout3.setOrientation(0);
                linearLayout3.setLayoutDirection(1);
                String str = (String) langCode.value;
                // A button starts selected only when the stored code equals "fa" or "en"; any
                // other code leaves both unselected. `MenuDialogAction` codes 0 and 1 write the
                // choice into the shared `langCode` holder.
                TextView farsiButton = activity.optionButton("فارسی", new MenuDialogAction(langCode, activity, 0), Intrinsics.areEqual(str, "fa"));
                LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams(0, activity.dp(48), 1.0f);
                // In this right-to-left row the first button sits on the right. The start margin
                // on it and the end margin on the second leave a gap between them.
                layoutParams15.setMarginStart(activity.dp(6));
                linearLayout3.addView(farsiButton, layoutParams15);
                TextView englishButton = activity.optionButton("English", new MenuDialogAction(langCode, activity, 1), Intrinsics.areEqual(str, "en"));
                LinearLayout.LayoutParams layoutParams16 = new LinearLayout.LayoutParams(0, activity.dp(48), 1.0f);
                layoutParams16.setMarginEnd(activity.dp(6));
                linearLayout3.addView(englishButton, layoutParams16);
                LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(-1, -2);
                layoutParams17.bottomMargin = activity.dp(14);
                linearLayoutCreateColumn2.addView(linearLayout3, layoutParams17);
                TextView textView11 = new TextView(activity);
                textView11.setText(Localizer.localize(activity, "ذخیره", "Save"));
                textView11.setTextColor(activity.primaryTextColor);
                textView11.setTextSize(14.5f);
                textView11.setTypeface(Typeface.DEFAULT_BOLD);
                textView11.setGravity(17);
                // The save button's gradient runs left to right between the accent blended with -1
                // by 0.1 and the accent blended with -16777216 by 0.22.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ThemeColors.blend(activity.accentColor, -1, 0.1f), ThemeColors.blend(activity.accentColor, -16777216, 0.22f)});
                gradientDrawable.setCornerRadius(activity.dp(20));
                textView11.setBackground(gradientDrawable);
                // `ActionClickListener2` code 3 reads `langCode` when clicked, so it saves the
                // code last picked, and it closes the dialog through `languageDialogHolder`.
                textView11.setOnClickListener(new ActionClickListener2(activity, langCode, languageDialogHolder, 3));
                linearLayoutCreateColumn2.addView(textView11, new LinearLayout.LayoutParams(-1, activity.dp(52)));
                // Unlike the subtitle dialog, the column is set as the view directly with no
                // scroll wrapper, and `styleDialog` gets 0 and 60 where the subtitle dialog passes
                // 540 and 52.
                AlertDialog alertDialogCreate2 = new AlertDialog.Builder(activity).setView(linearLayoutCreateColumn2).create();
                languageDialogHolder.value = alertDialogCreate2;
                // The dialog is shown before `styleDialog` runs, as in the subtitle case, and the
                // holder is filled before `show()` so the close and save buttons can find it.
                if (alertDialogCreate2 != null) {
                    alertDialogCreate2.show();
                    Object obj4 = languageDialogHolder.value;
                    if (obj4 != null) {
                        MainActivity.styleDialog(activity, (AlertDialog) obj4, linearLayoutCreateColumn2, null, 0, false, 0.0f, 60);
                        return emptyResult;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("dialog");
                throw null;
            case 22:
                activity.showSearch();
                return emptyResult;
            case 23:
                activity.showAbout();
                return emptyResult;
            case 24:
                activity.showFavorites();
                return emptyResult;
            case 25:
                activity.showCategories();
                return emptyResult;
            case 26:
                activity.showSearch();
                return emptyResult;
            case 27:
                activity.openChannel("cinemabox_org");
                return emptyResult;
            case 28:
                activity.openChannel("cinemaboxROBOT");
                return emptyResult;
            default:
                // Reached by any id outside 0..28. When `startUpdate` returns false, the toast
                // says "No update is registered" if updates are enabled and "Update is disabled
                // from the panel" if not, in Persian or English.
                if (!activity.startUpdate()) {
                    String str2 = activity.updateEnabled ? "آپدیت جدیدی ثبت نشده است" : "آپدیت از پنل غیرفعال است";
                    Toast.makeText(activity, Localizer.localize(activity, str2, activity.updateEnabled ? "No update is registered" : "Update is disabled from the panel"), 0).show();
                }
                return emptyResult;
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original exception is thrown unchanged.
        // The `RuntimeException` return type only lets callers write `throw rethrowUnchecked(e)`.
        throw (T) thrown;
    }
}
