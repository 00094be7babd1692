/*
 * Runs a five-page first-run setup whose choices live in public fields, loaded from shared
 * preferences in onCreate and changed by chip, toggle and navigation listeners. A change that must
 * redraw calls render(), which rebuilds every view under root from those fields, with step
 * choosing the page. The focusables list is refilled on each render and shared with the focus
 * tracker registered once in onCreate. The static helpers at the end score D-pad neighbours by
 * their centres on screen.
 */
package ir.quadetor.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.ui.ActionClickListener2;
import app.ui.ActionClickListener3;
import app.ui.ArrayUtils;
import app.ui.DeviceUtils;
import app.ui.DialogOption;
import app.ui.EmptyResult;
import app.ui.FocusRingListener;
import app.ui.FocusTracker;
import app.ui.FontSupplier;
import app.ui.OnboardingCallback;
import app.ui.OnboardingChoiceListener;
import app.ui.OnboardingClickListener;
import app.ui.OnboardingStep;
import app.ui.Transformer;
import app.ui.ViewBinderTask;

/**
 * The first-run quick setup: language, appearance, font, subtitles, then player and downloads.
 * The choices are kept in the fields and saved together on the last step (OnboardingStep 4).
 */
public final class OnboardingActivity extends Activity {

    /**
     * Each array lists stored values in the same order as its group's chip labels, so
     * ArrayUtils.indexOf turns a stored value into the chip index to highlight, and a picked
     * chip's index turns back into the value.
     */
    private static final String[] MODES = {"black", "dark"};
    private static final String[] ACCENTS = {"purple", "blue", "red", "green", "orange"};
    /**
     * Boxed so indexOf can compare against the autoboxed subtitleTextColor; the default -256 read
     * in onCreate matches the entry whose chip is labelled Yellow, index 1.
     */
    private static final Integer[] COLORS = {Color.WHITE, -256, Color.rgb(255, 193, 7)};
    private static final String[] BACKGROUNDS = {"transparent", "black", "blue", "pink"};
    private static final String[] DOWNLOADS = {"ask", "internal", "browser"};
    /**
     * Kept as strings because they double as chip labels; applySelections parses the chosen one.
     */
    private static final String[] SEEKS = {"5", "10", "15", "30"};

    /**
     * Indexes the five page titles in render, so it must stay between 0 and stepCount - 1.
     */
    public int step;
    public int stepCount = 5;
    /**
     * True while the stored quick_setup_version is below 4; on the first page it keeps Back
     * disabled.
     */
    public boolean setupRequired;
    public String langCode, themeMode, accent, appFontMode = "", subtitleBackgroundMode, subtitleFontMode, downloadBehavior;
    public boolean subtitleEnabled, subtitleBold, playerAutoNext;
    public int subtitleTextColor, subtitleScale, subtitlePosition, playerSeekSeconds;
    // The two choice groups of the last page; both start unchosen, and Finish waits for them.
    public String downloadChoice, seekChoice;
    /**
     * Drives the last page's auto-next toggle; playerAutoNext takes its value only in
     * applySelections.
     */
    public boolean autoNextChecked;
    /**
     * Checked by the Next button's click listener, which calls goToNextPage only while it is true.
     */
    public boolean nextEnabled = true;
    public View nextButton;
    public int focusIndex;
    private TextView backButton;
    private LinearLayout root;
    private ThemeColors.Theme theme;
    /**
     * Starts at -1 so the very first render counts as a page change for ViewBinderTask.
     */
    private int shownStep = -1;
    /**
     * Refilled on every render and handed to the FocusTracker and ViewBinderTask, so both see the
     * current page's views.
     */
    private final ArrayList<View> focusables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = ThemeColors.prefs(this);
        // A missing key reads as 0, so a fresh install needs the setup.
        setupRequired = prefs.getInt("quick_setup_version", 0) < 4;
        langCode = prefs.getString("lang_code", "fa");
        themeMode = prefs.getString("ui_theme_mode", ThemeColors.DEFAULT_THEME_MODE);
        accent = prefs.getString("ui_accent", ThemeColors.DEFAULT_ACCENT);
        appFontMode = prefs.getString("ui_app_font_mode", ThemeColors.DEFAULT_FONT_MODE);
        subtitleEnabled = prefs.getBoolean("subtitle_enabled", true);
        subtitleTextColor = prefs.getInt("subtitle_text_color", -256);
        subtitleBackgroundMode = ThemeColors.subtitleBackgroundMode(this);
        subtitleScale = ThemeColors.subtitleScale(this);
        subtitleFontMode = ThemeColors.subtitleFontMode(this);
        subtitleBold = prefs.getBoolean("subtitle_bold", true);
        subtitlePosition = prefs.getInt("subtitle_position", 0);
        downloadBehavior = prefs.getString("download_behavior", "ask");
        playerSeekSeconds = prefs.getInt("player_seek_seconds", 10);
        // The chained assignment starts the toggle's value and the saved setting from the same
        // preference.
        playerAutoNext = autoNextChecked = prefs.getBoolean("player_auto_next", true);
        theme = ThemeColors.current(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(theme.backgroundColor));
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(20), dp(18), dp(20), dp(16));
        // root outlives every render, which only removes its children, so this listener is added
        // just once.
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusTracker(this, focusables));
        setContentView(root);
        render();
    }

    @Override
    public void onBackPressed() {
        // Back goes through OnboardingStep kind 0, the same kind the on-screen Back button's
        // listener is given.
        new OnboardingStep(this, 0).compute();
    }

    /**
     * Rounds dp to whole pixels: dp(20) at density 2.75 gives 55.
     */
    public int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Any language code other than "en" gets the first argument.
     */
    private String t(String fa, String en) {
        return "en".equals(langCode) ? en : fa;
    }

    // ---- Pages

    public void render() {
        // Everything below is rebuilt from the fields, so no listener relies on a view from an
        // earlier render.
        root.removeAllViews();
        root.addView(text(t("راه\u200cاندازی سریع", "Quick setup"), 22, true));
        LinearLayout steps = new LinearLayout(this);
        ArrayList<View> items = new ArrayList<>();
        // One indicator per step, numbered from 1; each gets a DialogOption holding its index and
        // text, plus the shared items list.
        for (int i = 0; i < stepCount; i++) {
            TextView item = text(String.valueOf(i + 1), 13, true);
            item.setGravity(Gravity.CENTER);
            item.setFocusable(true);
            item.setOnClickListener(new ActionClickListener2(this, new DialogOption(i, item.getText()), items, 12));
            items.add(item);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(30), 1f);
            lp.setMarginEnd(dp(6));
            steps.addView(item, lp);
        }
        styleStepItems(this, items);
        root.addView(steps, margins(dp(12), dp(6)));
        ScrollView scroll = new ScrollView(this);
        scroll.setFocusable(false);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(page);
        // Height 0 with weight 1 lets the scrolling page take the space left between the
        // indicators and the navigation row.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // One title per page, picked by step.
        String[] titles = {t("زبان", "Language"), t("ظاهر", "Appearance"), t("فونت", "Font"), t("زیرنویس", "Subtitles"), t("پخش و دانلود", "Playback and downloads")};
        page.addView(text(titles[step], 18, true), margins(dp(8), 0));
        // Any step other than 0 to 3 falls to default, the playback and downloads page.
        switch (step) {
            case 0:
                // Chip 1 is the English one and gets the typeface FontSupplier(0) computes;
                // picking chip i hands OnboardingStep kind 2 + i, so 2 for the first chip and 3
                // for the second.
                group(page, t("زبان برنامه", "App language"), new String[]{"فارسی", "English"}, "en".equals(langCode) ? 1 : 0,
                        i -> new ActionClickListener3(new OnboardingStep(this, 2 + i), this, 9))
                        .get(1).setTypeface((Typeface) new FontSupplier(0).compute());
                break;
            case 1:
                // Picking sets the field and re-renders so the highlight moves; nothing is saved
                // yet.
                group(page, t("حالت", "Mode"), new String[]{t("مشکی", "Black"), t("تیره", "Dark")}, ArrayUtils.indexOf(MODES, themeMode), i -> v -> {
                    themeMode = MODES[i];
                    render();
                });
                group(page, t("رنگ اصلی", "Accent colour"), new String[]{t("بنفش", "Purple"), t("آبی", "Blue"), t("قرمز", "Red"), t("سبز", "Green"), t("نارنجی", "Orange")}, ArrayUtils.indexOf(ACCENTS, accent), i -> v -> {
                    accent = ACCENTS[i];
                    render();
                });
                break;
            // The braces scope labels and selected to this case.
            case 2: {
                String[] labels = new String[AppFonts.fonts.size()];
                int selected = 0;
                for (int i = 0; i < labels.length; i++) {
                    labels[i] = AppFonts.fonts.get(i).label;
                    // Each matching key overwrites selected, so the last match wins; with no match
                    // the first font stays highlighted.
                    selected = AppFonts.fonts.get(i).key.equals(appFontMode) ? i : selected;
                }
                List<TextView> chips = group(page, t("فونت برنامه", "App font"), labels, selected, i -> new ActionClickListener3(this, AppFonts.fonts.get(i), 10));
                for (int i = 0; i < labels.length; i++) {
                    // Each chip is drawn in its own font, bold, as a preview of that choice.
                    chips.get(i).setTypeface(AppFonts.FontProvider.typefaceFor(this, AppFonts.fonts.get(i).key, true));
                }
                break;
            }
            case 3:
                // The listener receives the new state boxed and only stores it, without
                // re-rendering.
                toggle(page, t("نمایش زیرنویس", "Show subtitles"), subtitleEnabled, 0, checked -> {
                    subtitleEnabled = (Boolean) checked;
                    return EmptyResult.instance;
                });
                group(page, t("رنگ متن", "Text colour"), new String[]{t("سفید", "White"), t("زرد", "Yellow"), t("کهربایی", "Amber")}, ArrayUtils.indexOf(COLORS, subtitleTextColor), i -> v -> {
                    subtitleTextColor = COLORS[i];
                    render();
                });
                group(page, t("پس\u200cزمینه", "Background"), new String[]{t("شفاف", "None"), t("مشکی", "Black"), t("آبی", "Blue"), t("صورتی", "Pink")}, ArrayUtils.indexOf(BACKGROUNDS, subtitleBackgroundMode), i -> v -> {
                    subtitleBackgroundMode = BACKGROUNDS[i];
                    render();
                });
                // Bold maps to chip 0; picking hands OnboardingStep kind 5 for Bold and kind 1 for
                // Regular.
                group(page, t("ضخامت", "Weight"), new String[]{t("پررنگ", "Bold"), t("معمولی", "Regular")}, subtitleBold ? 0 : 1,
                        i -> new ActionClickListener3(new OnboardingStep(this, i == 0 ? 5 : 1), this, 9));
                break;
            default:
                // The highlight follows downloadChoice rather than the loaded downloadBehavior.
                // Each chip passes its stored value to OnboardingChoiceListener with group 0; the
                // seek group below uses group 1.
                group(page, t("روش دانلود", "Download method"), new String[]{t("هر بار سؤال شود", "Ask every time"), t("دانلودر داخلی", "Internal downloader"), t("مرورگر یا برنامه خارجی", "Browser or external app")},
                        ArrayUtils.indexOf(DOWNLOADS, downloadChoice), i -> new OnboardingChoiceListener(this, DOWNLOADS[i], 0));
                group(page, t("گام جلو و عقب (ثانیه)", "Seek step (seconds)"), SEEKS, ArrayUtils.indexOf(SEEKS, seekChoice), i -> new OnboardingChoiceListener(this, SEEKS[i], 1));
                // This toggle uses mode 1 and OnboardingCallback kind 0, while the subtitles
                // toggle used mode 0 with an inline listener.
                toggle(page, t("پخش خودکار قسمت بعد", "Play the next episode"), autoNextChecked, 1, new OnboardingCallback(this, 0));
                break;
        }
        LinearLayout nav = new LinearLayout(this);
        backButton = text(t("قبلی", "Back"), 15, true);
        backButton.setBackground(box(false));
        backButton.setOnClickListener(new ActionClickListener3(new OnboardingStep(this, 0), this, 9));
        // Its text is set later by updateNav.
        TextView next = text("", 15, true);
        GradientDrawable fill = new GradientDrawable();
        fill.setCornerRadius(dp(16));
        fill.setColor(theme.accentColor);
        next.setBackground(fill);
        // Taps while nextEnabled is false are ignored.
        next.setOnClickListener(v -> {
            if (nextEnabled) {
                goToNextPage();
            }
        });
        nextButton = next;
        // Back and Next share gravity, focusability and an equal share of the row.
        for (TextView button : new TextView[]{backButton, next}) {
            button.setGravity(Gravity.CENTER);
            button.setFocusable(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(50), 1f);
            lp.setMarginEnd(dp(8));
            nav.addView(button, lp);
        }
        root.addView(nav, margins(dp(12), 0));
        // updateNav and the continue state need backButton and nextButton from above, and
        // focusables can be collected only once every view of the page is in place.
        updateNav(false);
        updateContinueState();
        refreshViews();
        // Cleared first so views of the previous page do not linger in the shared list.
        focusables.clear();
        collectFocusables(root, focusables);
        for (View view : focusables) {
            view.setOnFocusChangeListener(new FocusRingListener(14, 1.04f, this));
        }
        // Posted so ViewBinderTask runs after this pass, once the new views are attached; the last
        // argument is true only when the page differs from the one shown before.
        root.post(new ViewBinderTask(this, root, backButton, next, page, focusables, step != shownStep));
        // Updated after the comparison above so the next render compares against this page.
        shownStep = step;
    }

    // A titled group of choices, four to a row; the chip at index selected is highlighted.
    private List<TextView> group(LinearLayout page, String title, String[] labels, int selected, Transformer<Integer, View.OnClickListener> onPick) {
        page.addView(text(title, 14, false), margins(dp(16), dp(8)));
        ArrayList<TextView> chips = new ArrayList<>();
        LinearLayout row = null;
        for (int i = 0; i < labels.length; i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(this);
                // A row starts at each index 0, 4, 8 and so on; weightSum is min(4, count), so two
                // chips each take half a row, while five accents give rows of four and one, the
                // lone chip a quarter wide. Empty labels add only the title.
                row.setWeightSum(Math.min(4, labels.length));
                page.addView(row, margins(0, dp(6)));
            }
            TextView chip = text(labels[i], 13, true);
            chip.setGravity(Gravity.CENTER);
            chip.setBackground(box(i == selected));
            chip.setFocusable(true);
            // onPick turns the index into that chip's listener, so the caller decides every chip's
            // action.
            chip.setOnClickListener(onPick.transform(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(46), 1f);
            lp.setMarginEnd(dp(6));
            row.addView(chip, lp);
            chips.add(chip);
        }
        // Returned in label order so a caller can restyle a chip by index, as the font page does.
        return chips;
    }

    private void toggle(LinearLayout page, String label, boolean checked, int mode, Transformer listener) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(text(label, 14, false), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        AnimatedView toggle = new AnimatedView(this);
        toggle.setChecked(checked, false, false);
        toggle.setOnCheckedChangeListener(listener);
        // mode is passed through to OnboardingClickListener unchanged.
        toggle.setOnClickListener(new OnboardingClickListener(toggle, mode));
        toggle.setTag(R.id.bm_tv_focus_radius, 17);
        row.addView(toggle, new LinearLayout.LayoutParams(dp(64), dp(34)));
        page.addView(row, margins(dp(16), 0));
    }

    private TextView text(String value, float size, boolean bold) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(size);
        view.setTextColor(bold ? Color.WHITE : theme.secondaryTextColor);
        // The font follows appFontMode, so a newly chosen font shows on the next render.
        view.setTypeface(AppFonts.FontProvider.typefaceFor(this, appFontMode, bold));
        return view;
    }

    private GradientDrawable box(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(14));
        // Selected boxes mix 35 % of the accent into the card colour and are outlined in the
        // accent; others use the plain card and border colours.
        drawable.setColor(selected ? ThemeColors.blend(theme.cardColor, theme.accentColor, 0.35f) : theme.cardColor);
        drawable.setStroke(dp(1), selected ? theme.accentColor : theme.borderColor);
        return drawable;
    }

    private static LinearLayout.LayoutParams margins(int top, int bottom) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = top;
        lp.bottomMargin = bottom;
        return lp;
    }

    /**
     * Highlights the current step and dims later ones: at step 2, items 0 to 2 stay opaque with
     * item 2 highlighted, and items 3 and 4 drop to 60 % alpha.
     */
    public static void styleStepItems(OnboardingActivity activity, ArrayList items) {
        for (int i = 0; i < items.size(); i++) {
            View item = (View) items.get(i);
            item.setBackground(activity.box(i == activity.step));
            item.setAlpha(i <= activity.step ? 1f : 0.6f);
        }
    }

    public void updateNav(boolean focusNext) {
        // Back is off only on the first page of a setup that is still required.
        backButton.setEnabled(step > 0 || !setupRequired);
        backButton.setAlpha(backButton.isEnabled() ? 1f : 0.35f);
        ((TextView) nextButton).setText(step < stepCount - 1 ? t("بعدی", "Next") : t("پایان", "Finish"));
        if (focusNext) {
            nextButton.requestFocus();
        }
    }

    public void updateContinueState() {
        // true on every page before the last; on the last only once both downloadChoice and
        // seekChoice are set, since && binds tighter than ||.
        new OnboardingCallback(this, 1).transform(step < stepCount - 1 || downloadChoice != null && seekChoice != null);
    }

    public void goToNextPage() {
        // Moving forward is left to OnboardingStep kind 4.
        new OnboardingStep(this, 4).compute();
    }

    // The language may have changed: the page follows its direction.
    public void refreshViews() {
        root.setLayoutDirection("en".equals(langCode) ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * A full render is the only redraw path, so refreshing the choices rebuilds the page.
     */
    public void refreshChoices() {
        render();
    }

    // Called on Finish, on the last page.
    public void applySelections() {
        // Needs both last-page choices set, as the continue state requires before Finish; a null
        // seekChoice would make Integer.parseInt throw.
        downloadBehavior = downloadChoice;
        playerSeekSeconds = Integer.parseInt(seekChoice);
        playerAutoNext = autoNextChecked;
    }

    // ---- D-pad focus (ViewBinderTask mode 2 links the neighbours)

    public boolean isKeyNavigationEnabled() {
        Configuration config = getResources().getConfiguration();
        return DeviceUtils.isTelevision(this) || config.keyboard == Configuration.KEYBOARD_QWERTY || config.navigation == Configuration.NAVIGATION_DPAD;
    }

    public void handleFocusChange(View focused, ArrayList focusables) {
        // Focus moving to a view outside the collected list is ignored, as is a null focus.
        if (focused != null && focusables.contains(focused)) {
            updateFocusState(focused, focusables);
        }
    }

    public void updateFocusState(View focused, ArrayList<View> focusables) {
        // indexOf gives -1 for an unknown view, clamped here to 0.
        focusIndex = Math.max(0, focusables.indexOf(focused));
        MainActivity.ensureVisible(focused);
    }

    /**
     * A null foreground removes the ring, and the scale returns to 1 over the same 120 ms, so
     * gaining and losing focus both run through this method.
     */
    public void applyFocusStyle(View view, boolean focused, int radiusDp, float scale) {
        GradientDrawable ring = null;
        if (focused) {
            ring = new GradientDrawable();
            ring.setCornerRadius(dp(radiusDp));
            ring.setStroke(dp(2), Color.WHITE);
        }
        view.setForeground(ring);
        view.animate().scaleX(focused ? scale : 1f).scaleY(focused ? scale : 1f).setDuration(120).start();
    }

    /**
     * A root that is not a ViewGroup adds nothing.
     */
    public static void collectFocusables(View root, ArrayList<View> out) {
        if (root instanceof ViewGroup) {
            MainActivity.collectFocusables((ViewGroup) root, out);
        }
    }

    /**
     * Returns the view's centre in screen pixels, boxed into a DialogOption as first and second;
     * horizontalCenter and verticalCenter unbox them.
     */
    public static DialogOption centerOf(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new DialogOption(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }

    public static int horizontalCenter(View view) {
        return (Integer) centerOf(view).first;
    }

    public static int verticalCenter(View view) {
        return (Integer) centerOf(view).second;
    }

    // The nearest view on that side, weighted as the framework's focus finder does (13 major² +
    // minor²); left and right stay in the row.
    public static View findNeighbor(ArrayList<View> others, int centerX, int centerY, View current, OnboardingActivity activity, boolean horizontal, boolean forward) {
        // along is the distance in the moving direction and across the distance beside it, held as
        // long so squaring stays in range. Example: along 100, across 10 scores 130 100, while
        // along 20, across 200 scores 45 200 and wins. With no candidate the result is null.
        View best = null;
        long bestScore = Long.MAX_VALUE;
        for (View view : others) {
            long along = horizontal ? horizontalCenter(view) - centerX : verticalCenter(view) - centerY;
            long across = horizontal ? verticalCenter(view) - centerY : horizontalCenter(view) - centerX;
            // A candidate must be more than 4 dp ahead, so views level with the current one never
            // count; for left and right it must also lie within 24 dp vertically.
            if ((forward ? along > activity.dp(4) : along < -activity.dp(4)) && (!horizontal || Math.abs(across) < activity.dp(24))) {
                long score = 13 * along * along + across * across;
                if (score < bestScore) {
                    bestScore = score;
                    best = view;
                }
            }
        }
        return best;
    }
}
