/*
 * Shared click handler whose integer action picks one of fourteen behaviours: a password
 * visibility toggle, joining a room from a typed code or invite text, saving a language choice,
 * expanding panels, press animations, a dialog for copying episode links filtered by quality and
 * release, revealing a GIF caption, opening a picker, jumping to an onboarding step, and a player
 * join request. The three stored objects hold different types for each action, and onClick casts
 * them to match the case. A wrong pairing of action and objects fails with a ClassCastException
 * when the view is clicked, not at construction.
 */
package app.ui;

import android.app.AlertDialog;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AppFonts;
import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.MessageUtils;
import ir.quadetor.app.MessageUtils.MessageType;
import ir.quadetor.app.OnboardingActivity;
import ir.quadetor.app.PlayerActivity;
import ir.quadetor.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Click listener shared by several screens; {@code action} selects which behaviour runs.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; 0 to 12 have explicit cases, and any other value runs
     * the player join branch.
     */
    public final int action;
    /**
     * Cast to a different view or activity type depending on action; the fields first and second
     * are likewise reinterpreted per case.
     */
    public final KeyEvent.Callback target;
    public final Object first;
    public final Object second;

    /**
     * General constructor; the caller must pass objects whose runtime types match what the chosen
     * action's case casts them to.
     */
    public ActionClickListener2(KeyEvent.Callback target, Object first, Object second, int action) {
        this.action = action;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        try {
            Object firstValue;
            switch (this.action) {
                case 0:
                    // first holds the shared visibility flag and second the eye icon that reflects
                    // it.
                    final EditText passwordInput = (EditText) this.target;
                    final ImageView toggleButton = (ImageView) this.second;
                    // The cursor is read before the input type changes and restored afterwards, so
                    // toggling keeps the caret where the user left it; -1 (no selection) becomes
                    // 0.
                    int cursorPos = passwordInput.getSelectionStart();
                    if (cursorPos < 0) {
                        cursorPos = 0;
                    }
                    final BooleanHolder isPasswordVisible = (BooleanHolder) this.first;
                    isPasswordVisible.value = !isPasswordVisible.value;
                    // 145 is text with visible-password variation and 129 is text with password
                    // variation, so the flag switches between showing and masking characters.
                    passwordInput.setInputType(isPasswordVisible.value ? 145 : 129);
                    toggleButton.setImageResource(isPasswordVisible.value ? R.drawable.ic_auth_eye_off : R.drawable.ic_auth_eye);
                    toggleButton.setContentDescription(isPasswordVisible.value ? "مخفی کردن رمز عبور" : "نمایش رمز عبور");
                    Editable length = passwordInput.getText();
                    int newCursorPos = length.length();
                    // Clamps the saved cursor to the current text length so setSelection never
                    // gets an index past the end.
                    if (cursorPos > newCursorPos) {
                        cursorPos = newCursorPos;
                    }
                    passwordInput.setSelection(cursorPos);
                    return;
                case 1:
                    final AuthActivity activity2 = (AuthActivity) this.first;
                    final LinearLayout container = (LinearLayout) this.second;
                    EditText host = (EditText) this.target;
                    // The row is revealed before the input is focused, so the field can take
                    // focus.
                    activity2.revealRow(container);
                    activity2.focusAndOpenInput(host);
                    return;
                case 2:
                    final MainActivity activity3 = (MainActivity) this.first;
                    final EditText input = (EditText) this.target;
                    final ValueHolder dialog = (ValueHolder) this.second;
                    Editable text = input.getText();
                    // A null Editable becomes an empty string so trimming and matching below never
                    // see null.
                    String value = text != null ? text.toString() : null;
                    if (value == null) {
                        value = "";
                    }
                    activity3.getClass();
                    String code = StringUtils.trim(value).toString();
                    // A code is 24 to 96 characters of letters, digits, underscore or hyphen; a
                    // bare code that already fits is used as is.
                    Pattern compile = Pattern.compile("[A-Za-z0-9_-]{24,96}");
                    Matcher matcher = compile.matcher(code);
                    String str = "";
                    if (!matcher.matches()) {
                        // Accept a full invite link and take the code from its "room" parameter
                        try {
                            // Any exception from parsing or reading the query, for example on a
                            // URI that is not hierarchical, is caught and treated as an empty
                            // value, not an error.
                            firstValue = Uri.parse(code).getQueryParameter("room");
                            if (firstValue == null) {
                                firstValue = "";
                            }
                        } catch (Throwable th) {
                            firstValue = new Result.Failure(th);
                        }
                        String str2 = (String) (firstValue instanceof Result.Failure ? "" : firstValue);
                        Pattern compile2 = Pattern.compile("[A-Za-z0-9_-]{24,96}");
                        Matcher matcher2 = compile2.matcher(str2);
                        if (matcher2.matches()) {
                            str = str2;
                        } else {
                            // Last attempt: searches the whole text for a valid-length code,
                            // optionally preceded by room=, and keeps capture group 1. For text
                            // holding room= followed by 30 valid characters, group 1 is those 30
                            // characters; a 23-character code fails all three patterns and str
                            // stays empty.
                            Pattern compile3 = Pattern.compile("(?:room=)?([A-Za-z0-9_-]{24,96})");
                            Matcher matcher3 = compile3.matcher(code);
                            RegexMatchResult find2 = MathUtils.findMatch(matcher3, 0, code);
                            String nullAsEmpty2 = find2 != null ? CollectionUtils.getOrNull(find2.groups(), 1) : null;
                            if (nullAsEmpty2 != null) {
                                str = nullAsEmpty2;
                            }
                        }
                    } else {
                        str = code;
                    }
                    // An empty result shows a warning and leaves the dialog open so the user can
                    // correct the input.
                    if (StringUtils.isBlank(str)) {
                        MainActivity mainActivity = activity3;
                        MessageUtils.show(mainActivity, Localizer.localize(mainActivity, "کد اتاق معتبر نیست", "Invalid room code"), MessageType.WARNING);
                        return;
                    } else {
                        ValueHolder valueHolder = dialog;
                        ((AlertDialog) valueHolder.value).dismiss();
                        MessageUtils.show(activity3, Localizer.localize(activity3, "در حال ورود به اتاق...", "Joining room..."), MessageType.INFO);
                        ApiClient apiClient = ApiClient.instance;
                        final MainActivity mainActivity2 = activity3;
                        final String roomId = str;
                        apiClient.getClass();
                        ApiClient.enqueue(new RoomResultCallback(1, mainActivity2, roomId), new WatchPartyRequestTask(mainActivity2, roomId, 0));
                        return;
                    }
                case 3:
                    final MainActivity activity4 = (MainActivity) this.target;
                    final ValueHolder selectedCode = (ValueHolder) this.first;
                    final ValueHolder dialog2 = (ValueHolder) this.second;
                    // Both preferences go in one editor commit, so the language code and the black
                    // theme are written together, before applyLanguage and rebuildUi run.
                    activity4.getPrefs().edit().putString("lang_code", (String) selectedCode.value).putString("theme_mode", "black").apply();
                    ValueHolder valueHolder2 = dialog2;
                    ((AlertDialog) valueHolder2.value).dismiss();
                    activity4.applyLanguage();
                    activity4.rebuildUi();
                    return;
                case 4:
                    final TextView panel = (TextView) this.target;
                    final ImageView arrow = (ImageView) this.second;
                    // Visibility 0 is VISIBLE, so a visible panel collapses and a hidden or gone
                    // one expands; the arrow turns to 180 degrees when expanding and back to 0
                    // when collapsing.
                    boolean expand = panel.getVisibility() != 0;
                    ((MainActivity) this.first).setPanelVisible(panel, expand, 230L);
                    arrow.animate().rotation(expand ? 180.0f : 0.0f).setDuration(180L).start();
                    return;
                case 5:
                    final MenuIconView icon = (MenuIconView) this.target;
                    // The icon is set to its new state before the handler transforms it, then the
                    // card gets a short 45 ms press shrink whose end action receives the card.
                    icon.animateToState(true, true);
                    ((MainActivityHandler) this.first).transform(icon);
                    final FrameLayout card = (FrameLayout) this.second;
                    card.animate().cancel();
                    card.animate().scaleX(0.96f).scaleY(0.96f).setDuration(45L).withEndAction(new ActivityRunnable2(4, card)).start();
                    return;
                case 6:
                    final LinearLayout detailPanel = (LinearLayout) this.target;
                    // The press shrink runs first; the end action receives the panel, activity and
                    // item JSON, so the follow-up work starts only after the 70 ms animation.
                    detailPanel.animate().scaleX(0.97f).scaleY(0.97f).setDuration(70L).withEndAction(new ActivityRunnable(detailPanel, (MainActivity) this.first, (JSONObject) this.second, 7)).start();
                    return;
                case 7:
                    final LinearLayout panel2 = (LinearLayout) this.target;
                    final ImageView arrow2 = (ImageView) this.second;
                    // Same toggle as action 4 but for a LinearLayout, with slower timings and a
                    // decelerating arrow rotation.
                    boolean expand2 = panel2.getVisibility() != 0;
                    ((MainActivity) this.first).setPanelVisible(panel2, expand2, 260L);
                    arrow2.animate().rotation(expand2 ? 180.0f : 0.0f).setDuration(220L).setInterpolator(new DecelerateInterpolator()).start();
                    return;
                case 8:
                    final FrameLayout card2 = (FrameLayout) this.target;
                    // Running animations on the card and arrow are cancelled first so repeated
                    // taps do not stack scale or rotation animations.
                    card2.animate().cancel();
                    final ImageView arrow3 = (ImageView) this.second;
                    arrow3.animate().cancel();
                    card2.animate().scaleX(0.88f).scaleY(0.88f).setDuration(70L).withEndAction(new ActivityRunnable(arrow3, card2, (SectionRenderer) this.first, 9)).start();
                    return;
                case 9:
                    final List title = (List) this.second;
                    final MainActivity activity5 = (MainActivity) this.target;
                    activity5.getClass();
                    // Items are sorted, passed through distinctLinks, then each is copied by a
                    // toString round trip so normalizeItem changes the copies and never the JSON
                    // objects held in the input list.
                    Iterable sorted = activity5.distinctLinks(CollectionUtils.sortedWith(title, new JsonItemComparator(new SortComparator(activity5, 4), 3)));
                    ArrayList newFiles = new ArrayList(CollectionUtils.sizeOf(sorted));
                    for (JSONObject json : (Iterable<JSONObject>) sorted) {
                        JSONObject normalized = new JSONObject(json.toString());
                        MainActivity.normalizeItem(normalized);
                        newFiles.add(normalized);
                    }
                    // Prefer episode entries when the list has any
                    ArrayList episodes = new ArrayList();
                    for (Object element : newFiles) {
                        JSONObject normalized2 = (JSONObject) element;
                        // An entry counts as an episode only with a non-blank title and a positive
                        // episode or season number; missing fields read as 0.
                        if (!StringUtils.isBlank(MainActivity.getTitle(normalized2)) && (normalized2.optInt("episode", 0) > 0 || normalized2.optInt("season", 0) > 0)) {
                            episodes.add(element);
                        }
                    }
                    // When no entry qualifies as an episode, every normalized item is kept, so
                    // movie-style lists still produce links.
                    ArrayList items = !episodes.isEmpty() ? episodes : newFiles;
                    ArrayList another = new ArrayList();
                    for (Object json2 : items) {
                        if (!StringUtils.isBlank(MainActivity.getTitle((JSONObject) json2))) {
                            another.add(json2);
                        }
                    }
                    ArrayList<JSONObject> items2 = another;
                    // After dropping untitled entries an empty list ends here with a warning and
                    // no dialog is built.
                    if (items2.isEmpty()) {
                        MainActivity mainActivity3 = activity5;
                        MessageUtils.show(mainActivity3, Localizer.localize(mainActivity3, "لینکی برای کپی پیدا نشد", "No links found"), MessageType.WARNING);
                        return;
                    }
                    Iterable sorted2 = CollectionUtils.sortedWith(items2, new SortComparator(activity5, 2));
                    ArrayList quality = new ArrayList(CollectionUtils.sizeOf(sorted2));
                    for (JSONObject json3 : (Iterable<JSONObject>) sorted2) {
                        // Quality chips come from the sorted items; a blank quality is shown as
                        // auto, then duplicates are removed.
                        String q = MainActivity.getQuality(json3);
                        if (StringUtils.isBlank(q)) {
                            q = "auto";
                        }
                        quality.add(q);
                    }
                    Iterable distinct = CollectionUtils.distinct(quality);
                    ArrayList release = new ArrayList(CollectionUtils.sizeOf(items2));
                    for (JSONObject json4 : items2) {
                        release.add(MainActivity.getReleaseType(json4));
                    }
                    // Release types are taken from items2 in its own order, blank ones dropped,
                    // then made distinct and sorted for the second chip row.
                    Iterable list2 = release;
                    ArrayList another2 = new ArrayList();
                    for (Object element2 : list2) {
                        if (!StringUtils.isBlank((String) element2)) {
                            another2.add(element2);
                        }
                    }
                    Iterable sorted3 = CollectionUtils.sortedWith(CollectionUtils.distinct(another2), new SortComparator(activity5, 3));
                    // One-element arrays let the option chips and the two action listeners created
                    // below share and change the current selection; both start at all.
                    final String[] selectedQuality = {"all"};
                    final String[] selectedRelease = {"all"};
                    final LinearLayout box = UiFactory.createColumn(activity5, 1);
                    box.setPadding(activity5.dp(18), activity5.dp(16), activity5.dp(18), activity5.dp(17));
                    box.setBackground(activity5.panelBackground(27, 250, 78, true));
                    box.setElevation(activity5.dp(14));
                    LinearLayout linearLayout = new LinearLayout(activity5);
                    // Horizontal row laid out right to left; 16 is vertical-centre
                    // gravity.
                    linearLayout.setOrientation(0);
                    // 16 is vertical-centre gravity and layout direction 1 is right to left, so
                    // the title sits on the right and the close button on the left.
                    linearLayout.setGravity(16);
                    linearLayout.setLayoutDirection(1);
                    TextView textView = new TextView(activity5);
                    UiFactory.setLocalizedText(activity5, "کپی لینک همه قسمت\u200cها", "Copy all episode links", textView, -1);
                    textView.setTextSize(18.5f);
                    textView.setTypeface(AppFonts.instance.getFont(activity5));
                    // 21 combines vertical centre with right alignment for the right-to-left
                    // title.
                    textView.setGravity(21);
                    linearLayout.addView(textView, new LinearLayout.LayoutParams(0, activity5.dp(40), 1.0f));
                    final TextView textView2 = new TextView(activity5);
                    textView2.setText("×");
                    UiFactory.setColorAndSize(210, 212, 220, textView2, 24.0f);
                    textView2.setGravity(17);
                    // A 999 dp corner radius on a 38 dp square makes the close button a circle.
                    textView2.setBackground(activity5.roundedBackground(Color.argb(70, 255, 255, 255), activity5.dp(999), Color.argb(70, 255, 255, 255)));
                    textView2.setClickable(true);
                    textView2.setFocusable(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(activity5.dp(38), activity5.dp(38));
                    layoutParams.setMarginStart(activity5.dp(8));
                    linearLayout.addView(textView2, layoutParams);
                    box.addView(linearLayout);
                    TextView textView3 = new TextView(activity5);
                    UiFactory.setTextWithColor(textView3, Localizer.localize(activity5, "کیفیت و نوع نسخه را انتخاب کن؛ فقط همان لینک\u200cها کپی می\u200cشوند.", "Choose quality and release type; only matching links will be copied."), 154, 158, 170);
                    textView3.setTextSize(11.2f);
                    textView3.setGravity(5);
                    textView3.setLineSpacing(activity5.dp(2), 1.0f);
                    textView3.setPadding(0, activity5.dp(3), 0, activity5.dp(12));
                    box.addView(textView3);
                    TextView textView4 = new TextView(activity5);
                    UiFactory.setTextWithColor(textView4, Localizer.localize(activity5, "کیفیت", "Quality"), 225, 226, 232);
                    textView4.setTextSize(12.3f);
                    textView4.setTypeface(AppFonts.instance.getFont(activity5));
                    textView4.setGravity(5);
                    textView4.setPadding(0, 0, 0, activity5.dp(7));
                    box.addView(textView4);
                    ScrollRowView horizontalScrollView = new ScrollRowView(activity5);
                    horizontalScrollView.setHorizontalScrollBarEnabled(false);
                    // 2 disables the overscroll glow so each chip row scrolls without edge
                    // effects.
                    horizontalScrollView.setOverScrollMode(2);
                    LinearLayout linearLayout2 = new LinearLayout(activity5);
                    linearLayout2.setOrientation(0);
                    linearLayout2.setGravity(16);
                    linearLayout2.setLayoutDirection(1);
                    horizontalScrollView.addView(linearLayout2);
                    // -1 is MATCH_PARENT, so each chip row spans the dialog width at a fixed 46 dp
                    // height.
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, activity5.dp(46));
                    layoutParams2.bottomMargin = activity5.dp(10);
                    box.addView(horizontalScrollView, layoutParams2);
                    TextView textView5 = new TextView(activity5);
                    UiFactory.setTextWithColor(textView5, Localizer.localize(activity5, "نسخه", "Release"), 225, 226, 232);
                    textView5.setTextSize(12.3f);
                    textView5.setTypeface(AppFonts.instance.getFont(activity5));
                    textView5.setGravity(5);
                    textView5.setPadding(0, 0, 0, activity5.dp(7));
                    box.addView(textView5);
                    ScrollRowView horizontalScrollView2 = new ScrollRowView(activity5);
                    horizontalScrollView2.setHorizontalScrollBarEnabled(false);
                    horizontalScrollView2.setOverScrollMode(2);
                    LinearLayout linearLayout3 = new LinearLayout(activity5);
                    linearLayout3.setOrientation(0);
                    linearLayout3.setGravity(16);
                    linearLayout3.setLayoutDirection(1);
                    horizontalScrollView2.addView(linearLayout3);
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, activity5.dp(46));
                    layoutParams3.bottomMargin = activity5.dp(9);
                    box.addView(horizontalScrollView2, layoutParams3);
                    TextView textView6 = new TextView(activity5);
                    UiFactory.setColorAndSize(135, 140, 153, textView6, 10.7f);
                    textView6.setGravity(5);
                    textView6.setPadding(activity5.dp(2), activity5.dp(2), activity5.dp(2), activity5.dp(9));
                    // textView6 is handed to every addOption call and to applyFilterSelection
                    // along with the filtered items.
                    box.addView(textView6);
                    final LinkedHashMap qualityViews = new LinkedHashMap();
                    final LinkedHashMap releaseViews = new LinkedHashMap();
                    // Each row gets an all chip first and then one chip per distinct value; the
                    // final boolean is true for quality chips and false for release chips, and
                    // both view maps are passed so a chip can update either row.
                    MainActivity.addOption(activity5, qualityViews, releaseViews, selectedQuality, selectedRelease, textView6, items2, linearLayout2, "all", MainActivity.qualityLabel(activity5, "all"), true);
                    for (String str3 : (Iterable<String>) distinct) {
                        MainActivity.addOption(activity5, qualityViews, releaseViews, selectedQuality, selectedRelease, textView6, items2, linearLayout2, str3, MainActivity.qualityLabel(activity5, str3), true);
                    }
                    MainActivity.addOption(activity5, qualityViews, releaseViews, selectedQuality, selectedRelease, textView6, items2, linearLayout3, "all", MainActivity.releaseLabel(activity5, "all"), false);
                    for (String str4 : (Iterable<String>) sorted3) {
                        MainActivity.addOption(activity5, qualityViews, releaseViews, selectedQuality, selectedRelease, textView6, items2, linearLayout3, str4, MainActivity.releaseLabel(activity5, str4), false);
                    }
                    LinearLayout linearLayout4 = new LinearLayout(activity5);
                    linearLayout4.setOrientation(0);
                    linearLayout4.setGravity(17);
                    linearLayout4.setLayoutDirection(1);
                    linearLayout4.setBackground(activity5.accentButtonBackground(activity5.dp(18)));
                    linearLayout4.setClickable(true);
                    linearLayout4.setFocusable(true);
                    MainActivity.applyPressEffect(activity5, linearLayout4, 18, 1.035f, activity5.dp(1));
                    ImageView imageView = new ImageView(activity5);
                    imageView.setImageResource(R.drawable.ic_copy_link);
                    // -1 is opaque white, tinting the copy icon to match the button text.
                    imageView.setColorFilter(-1);
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(activity5.dp(21), activity5.dp(21));
                    layoutParams4.setMarginStart(activity5.dp(9));
                    linearLayout4.addView(imageView, layoutParams4);
                    TextView textView7 = new TextView(activity5);
                    UiFactory.setLocalizedText(activity5, "کپی لینک", "Copy links", textView7, -1);
                    textView7.setTextSize(13.2f);
                    textView7.setTypeface(AppFonts.instance.getFont(activity5));
                    textView7.setGravity(17);
                    linearLayout4.addView(textView7);
                    LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, activity5.dp(52));
                    layoutParams5.topMargin = activity5.dp(3);
                    box.addView(linearLayout4, layoutParams5);
                    TextView textView8 = new TextView(activity5);
                    UiFactory.setTextWithColor(textView8, Localizer.localize(activity5, "افزودن همین انتخاب به دانلودر داخلی", "Add this selection to internal downloader"), 202, 204, 214);
                    textView8.setTextSize(10.8f);
                    textView8.setGravity(17);
                    textView8.setBackground(activity5.panelBackground(15, 210, 52, false));
                    textView8.setClickable(true);
                    textView8.setFocusable(true);
                    textView8.setPadding(activity5.dp(8), 0, activity5.dp(8), 0);
                    LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, activity5.dp(42));
                    layoutParams6.topMargin = activity5.dp(8);
                    box.addView(textView8, layoutParams6);
                    JSONObject target = (JSONObject) this.first;
                    // The Persian title is preferred; when it is blank the plain title is used for
                    // the copied links.
                    String optString = target.optString("title_fa");
                    if (StringUtils.isBlank(optString)) {
                        optString = target.optString("title");
                    }
                    final String str5 = optString;
                    final AlertDialog dialog3 = new AlertDialog.Builder(activity5).setView(box).create();
                    // The close button and both action buttons are wired only after the dialog
                    // exists, because they need the dialog or its shared selection arrays.
                    textView2.setOnClickListener(new ClickListener(4, dialog3));
                    // The copy button gets the title string while the downloader button gets the
                    // whole item JSON; both read the same selection arrays when tapped.
                    linearLayout4.setOnClickListener(new LinkSelectionClickListener(activity5, str5, items2, selectedQuality, selectedRelease));
                    textView8.setOnClickListener(new LinkSelectionClickListener(activity5, target, items2, selectedQuality, selectedRelease));
                    // Applied before show so the chips and textView6 already reflect the initial
                    // all and all selection when the dialog appears.
                    MainActivity.applyFilterSelection(qualityViews, releaseViews, textView6, activity5, selectedQuality, selectedRelease, items2);
                    dialog3.show();
                    // styleDialog follows show() so the dialog window already exists when it
                    // is restyled.
                    MainActivity.styleDialog(activity5, dialog3, box, null, 520, false, 0.0f, 52);
                    return;
                case 10:
                    String title2 = ((JSONObject) this.first).optString("comment");
                    // A blank comment falls back to a fixed GIF or sticker label.
                    if (StringUtils.isBlank(title2)) {
                        title2 = "گیف / استیکر";
                    }
                    final TextView gifView = (TextView) this.target;
                    UiFactory.setTextWithColor(gifView, title2, 225, 226, 232);
                    // Background, padding and click listener are cleared so the placeholder turns
                    // into plain caption text and further taps do nothing; then the second view is
                    // made VISIBLE.
                    gifView.setBackground(null);
                    gifView.setPadding(0, 0, 0, 0);
                    gifView.setOnClickListener(null);
                    ((View) this.second).setVisibility(0);
                    return;
                case 11:
                    ((MainActivity) this.target).showPicker(new PickedHandler((ValueHolder) this.first, (TextView) this.second, 0));
                    return;
                case 12:
                    // The step index is the first component of the option, and the step is set
                    // before render so the new step is drawn; item styling and navigation follow.
                    int idx = ((Number) ((DialogOption) this.first).first).intValue();
                    final OnboardingActivity activity6 = (OnboardingActivity) this.target;
                    final ArrayList onItemSelected = (ArrayList) this.second;
                    activity6.step = idx;
                    activity6.render();
                    OnboardingActivity.styleStepItems(activity6, onItemSelected);
                    activity6.updateNav(true);
                    return;
                default:
                    final PlayerActivity activity7 = (PlayerActivity) this.target;
                    final String previousValue = (String) this.first;
                    final ValueHolder currentTextViewRef = (ValueHolder) this.second;
                    // Only when canJoin is set is a request queued; otherwise the click does
                    // nothing.
                    if (activity7.canJoin) {
                        ApiClient apiClient2 = ApiClient.instance;
                        final String roomId2 = activity7.roomCode;
                        final String playbackValue = previousValue;
                        apiClient2.getClass();
                        // The login task carries the activity's room code and the value passed in
                        // as first; its callback receives the same value and the text view holder.
                        ApiClient.enqueue(new DialogRequestCallback(activity7, previousValue, currentTextViewRef, 2), new LoginTask(activity7, roomId2, playbackValue, 1));
                        return;
                    }
                    return;
            }
        } catch (Throwable thrown) {
            // Any failure, including checked exceptions such as JSONException from the JSON copy
            // in action 9, leaves onClick unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the action 8 listener: card press animation followed by work for the section
     * renderer.
     */
    public ActionClickListener2(FrameLayout target, ImageView second, SectionRenderer first) {
        this.action = 8;
        this.target = target;
        this.second = second;
        this.first = first;
    }

    /**
     * Builds the action 1 listener: reveal a row and then focus its input.
     */
    public ActionClickListener2(AuthActivity first, LinearLayout second, EditText target) {
        this.action = 1;
        this.first = first;
        this.second = second;
        this.target = target;
    }

    /**
     * Builds the action 2 listener: parse a room code from the input and join, with second holding
     * the dialog to dismiss.
     */
    public ActionClickListener2(MainActivity first, EditText target, ValueHolder second) {
        this.action = 2;
        this.first = first;
        this.target = target;
        this.second = second;
    }

    // Rethrows checked exceptions (e.g. from JSON parsing) without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
