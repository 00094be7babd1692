/*
 * Runs one of four deferred jobs chosen by kind. The five constructor arguments are untyped slots
 * whose meaning depends on kind. Kind 0 posts a registration form and stores the session it
 * returns. Kinds 1 and 2 record a picked device or font option and rebind the option list. Any
 * other kind rebuilds a comments section inside a LinearLayout: a header, an input row with
 * sticker and send buttons, a sort chip, and a list that a CommentLoadingItem fills. Each case
 * casts its slots, so the caller must pass the types that case expects or compute throws
 * ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.ApiClient;
import ir.quadetor.app.AppFonts;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.R;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class DeferredTask implements Producer {
    /**
     * Picks the branch in compute: 0, 1 or 2, and any other value builds the comments section.
     */
    public final int kind;
    /**
     * Holds the Context for kind 0, the selection ValueHolder for kinds 1 and 2, and the target
     * LinearLayout otherwise.
     */
    public final Object contextOrView;
    /**
     * Holds the username for kind 0, the chosen DialogOption or FontProvider for kinds 1 and 2,
     * and the MainActivity otherwise.
     */
    public final Object primary;
    /**
     * Holds the email for kind 0, the option ArrayList for kinds 1 and 2, and the content
     * JSONObject otherwise.
     */
    public final Object secondary;
    /**
     * Holds the password for kind 0, the MainActivity for kinds 1 and 2, and the ValueHolder with
     * the reload producer otherwise.
     */
    public final Object tertiary;
    /**
     * Holds the confirm password for kind 0, the Theme for kinds 1 and 2, and the ValueHolder with
     * the sort key otherwise.
     */
    public final Object quaternary;

    public DeferredTask(Object contextOrView, Object primary, Object secondary, Object tertiary, Object quaternary, int kind) {
        this.kind = kind;
        this.contextOrView = contextOrView;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    @Override
    public final Object compute() {
        // All branches run inside one try, so checked exceptions from the org.json put calls can
        // escape through rethrowUnchecked.
        try {
            EmptyResult unit = EmptyResult.instance;
            Object quaternary = this.quaternary;
            Object secondary = this.secondary;
            Object tertiary = this.tertiary;
            Object primary = this.primary;
            Object contextOrView = this.contextOrView;
            switch (this.kind) {
                case 0:
                    JSONObject form = new JSONObject();
                    // Username and email are trimmed before sending, but both password fields go
                    // as typed, so leading or trailing spaces stay part of the password.
                    form.put("username", StringUtils.trim((String) primary).toString());
                    form.put("email", StringUtils.trim((String) secondary).toString());
                    form.put("password", (String) tertiary);
                    form.put("confirm_password", (String) quaternary);
                    ApiClient client = ApiClient.instance;
                    Context appContext = (Context) contextOrView;
                    // The result is returned whether or not the request succeeded, so callers must
                    // check success themselves.
                    ApiClient.ApiResult result = ApiClient.request(appContext, "register", "POST", form, false);
                    if (result.success) {
                        // store the session returned by a successful registration
                        JSONObject data = result.data;
                        // optString gives an empty string for a missing key, so token is null only
                        // when data itself is null, and then it becomes empty.
                        String token = data != null ? data.optString("token") : null;
                        if (token == null) {
                            token = "";
                        }
                        JSONObject user;
                        // If data or its user entry is missing, user falls back to an empty
                        // JSONObject, so saveSession always gets a non-null user; stats may still
                        // be null.
                        if (data == null || (user = data.optJSONObject("user")) == null) {
                            user = new JSONObject();
                        }
                        JSONObject stats = data != null ? data.optJSONObject("stats") : null;
                        // Only a non-blank token leads to a saved session. A successful response
                        // with an empty or missing token leaves the stored session as it was.
                        if (!StringUtils.isBlank(token)) {
                            Session.instance.getClass();
                            Session.saveSession(appContext, token, user, stats);
                        }
                    }
                    return result;
                case 1:
                    DialogOption selected = (DialogOption) primary;
                    ValueHolder selectedDevice = (ValueHolder) contextOrView;
                    // The holder takes the option's first value before the rows are rebound, so
                    // bindOptions receives the holder with the new selection already in it.
                    selectedDevice.value = selected.first;
                    MainActivity.bindOptions((ArrayList) secondary, selectedDevice, (MainActivity) tertiary, (ThemeColors.Theme) quaternary);
                    return unit;
                case 2:
                    AppFonts.FontProvider selected2 = (AppFonts.FontProvider) primary;
                    ValueHolder selectedFont = (ValueHolder) contextOrView;
                    // Works like kind 1, but the value stored is the font provider's key.
                    selectedFont.value = selected2.key;
                    MainActivity.bindOptions((ArrayList) secondary, selectedFont, (MainActivity) tertiary, (ThemeColors.Theme) quaternary);
                    return unit;
                default:
                    LinearLayout content = (LinearLayout) contextOrView;
                    // The section is rebuilt from scratch each time this runs, so old views are
                    // removed first and running it again does not duplicate rows.
                    content.removeAllViews();
                    MainActivity context = (MainActivity) primary;
                    LinearLayout header = new LinearLayout(context);
                    header.setOrientation(LinearLayout.HORIZONTAL);
                    header.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    // Gravity 16 is CENTER_VERTICAL; the title uses 5 (RIGHT) to match the
                    // right-to-left header.
                    header.setGravity(16);
                    TextView titleView = new TextView(context);
                    titleView.setText("دیدگاه\u200cهای کاربران");
                    titleView.setTextColor(context.primaryTextColor);
                    titleView.setTextSize(19.0f);
                    titleView.setTypeface(Typeface.DEFAULT_BOLD);
                    titleView.setGravity(5);
                    header.addView(titleView, new LinearLayout.LayoutParams(0, context.dp(48), 1.0f));
                    TextView infoView = new TextView(context);
                    Session.instance.getClass();
                    // The info text depends on login state when the section is built. It changes
                    // only when this task runs again.
                    infoView.setText(Session.isLoggedIn(context) ? Localizer.localize(context, "نظر شما مهم است", "Your opinion matters") : Localizer.localize(context, "برای گفتگو وارد شوید", "Sign in to join"));
                    infoView.setTextColor(context.secondaryTextColor);
                    infoView.setTextSize(11.5f);
                    infoView.setGravity(17);
                    header.addView(infoView, new LinearLayout.LayoutParams(-2, context.dp(42)));
                    LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, context.dp(52));
                    headerParams.bottomMargin = context.dp(7);
                    content.addView(header, headerParams);
                    ValueHolder reloadCommentsRef = (ValueHolder) tertiary;
                    Object reloadCommentsHolder = reloadCommentsRef.value;
                    // The reload producer must be assigned before this runs. An empty holder
                    // throws an uninitialized-property error that names reload.
                    if (reloadCommentsHolder == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("reload");
                        throw null;
                    }
                    Producer producer = (Producer) reloadCommentsHolder;
                    ThemeColors.Theme commentTheme = ThemeColors.current(context);
                    // Login state is read once here. It sets the hint, focusability and click
                    // behaviour of the prompt below.
                    boolean loggedIn = Session.isLoggedIn(context);
                    ValueHolder holder = new ValueHolder<>();
                    LinearLayout rowPrompt = UiFactory.createAlignedRow(context, 0, 1, 16);
                    rowPrompt.setPadding(0, context.dp(6), 0, context.dp(6));
                    rowPrompt.setBackground(null);
                    EditText inputPrompt = new EditText(context);
                    inputPrompt.setHint(Localizer.localize(context, loggedIn ? "دیدگاهت را بنویس..." : "برای ثبت دیدگاه وارد شوید", loggedIn ? "Add a comment..." : "Sign in to comment"));
                    inputPrompt.setHintTextColor(commentTheme.hintColor);
                    inputPrompt.setTextColor(-1);
                    inputPrompt.setTextSize(13.5f);
                    inputPrompt.setGravity(21);
                    inputPrompt.setMaxLines(4);
                    inputPrompt.setMinLines(1);
                    inputPrompt.setBackground(context.panelBackground(18, 226, 62, false));
                    // Signed-out users cannot type: the field cannot take focus, and a tap opens
                    // menu action 12 through MenuClickListener instead.
                    inputPrompt.setFocusable(loggedIn);
                    inputPrompt.setFocusableInTouchMode(loggedIn);
                    inputPrompt.setPadding(context.dp(14), 0, context.dp(14), 0);
                    if (!loggedIn) {
                        inputPrompt.setOnClickListener(new MenuClickListener(context, 12));
                    }
                    // The check-mark badge starts hidden (visibility 8 is GONE). The sticker and
                    // send listeners both receive it.
                    TextView stickerVipBadge = UiFactory.createLabel(context, "✓");
                    int iAccent = commentTheme.accentColor;
                    stickerVipBadge.setTextColor(iAccent);
                    stickerVipBadge.setTextSize(8.5f);
                    stickerVipBadge.setTypeface(Typeface.DEFAULT_BOLD);
                    stickerVipBadge.setGravity(17);
                    GradientDrawable gDS = new GradientDrawable();
                    // Shape 1 is OVAL, so the badge gets a round background in the theme surface
                    // colour.
                    gDS.setShape(1);
                    int iSurface = commentTheme.surfaceColor;
                    gDS.setColor(iSurface);
                    stickerVipBadge.setBackground(gDS);
                    stickerVipBadge.setVisibility(8);
                    FrameLayout stickerButton = new FrameLayout(context);
                    stickerButton.setContentDescription(Localizer.localize(context, "استیکر و گیف", "Sticker and GIF"));
                    // The fill and border reuse the surface colour at alpha 35 and 90 out of 255.
                    stickerButton.setBackground(context.roundedBackground(Color.argb(35, Color.red(iSurface), Color.green(iSurface), Color.blue(iSurface)), context.dp(14), Color.argb(90, Color.red(iSurface), Color.green(iSurface), Color.blue(iSurface))));
                    stickerButton.setClickable(true);
                    stickerButton.setFocusable(true);
                    MainActivity.applyPressEffect(context, stickerButton, 14, 1.04f, 0.0f);
                    ImageView stickerIcon = new ImageView(context);
                    stickerIcon.setImageResource(R.drawable.ic_sticker_smile_square);
                    stickerIcon.setColorFilter(iSurface);
                    stickerIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    stickerButton.addView(stickerIcon, new FrameLayout.LayoutParams(context.dp(26), context.dp(26), 17));
                    FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(context.dp(16), context.dp(16), 53);
                    badgeParams.topMargin = context.dp(3);
                    badgeParams.rightMargin = context.dp(3);
                    stickerButton.addView(stickerVipBadge, badgeParams);
                    // holder is shared by the sticker and send listeners, so a value the sticker
                    // click stores there is visible to the send listener.
                    stickerButton.setOnClickListener(new VipClickListener(stickerVipBadge, context, holder, loggedIn));
                    FrameLayout sendButton = new FrameLayout(context);
                    GradientDrawable sendRound = new GradientDrawable();
                    sendRound.setShape(1);
                    sendRound.setColor(iSurface);
                    sendButton.setBackground(sendRound);
                    sendButton.setClickable(true);
                    sendButton.setFocusable(true);
                    context.applyRoundClip(sendButton, 999);
                    ImageView sendIcon = new ImageView(context);
                    sendIcon.setImageResource(R.drawable.ic_send_round);
                    sendIcon.setColorFilter(iAccent);
                    sendIcon.setPadding(context.dp(13), context.dp(13), context.dp(13), context.dp(13));
                    sendButton.addView(sendIcon, new FrameLayout.LayoutParams(-1, -1));
                    JSONObject contentItem = (JSONObject) secondary;
                    // The send listener receives the prompt, the shared holder, the content item,
                    // the badge and the reload producer. It is created here, so each rebuild makes
                    // a fresh listener.
                    sendButton.setOnClickListener(new ActionClickListener(loggedIn, context, inputPrompt, holder, sendButton, contentItem, stickerVipBadge, producer));
                    rowPrompt.addView(inputPrompt, new LinearLayout.LayoutParams(0, context.dp(54), 1.0f));
                    LinearLayout.LayoutParams stickerParams = new LinearLayout.LayoutParams(context.dp(48), context.dp(46));
                    stickerParams.setMarginStart(context.dp(14));
                    rowPrompt.addView(stickerButton, stickerParams);
                    LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(context.dp(50), context.dp(50));
                    sendParams.setMarginStart(context.dp(12));
                    rowPrompt.addView(sendButton, sendParams);
                    AppFonts.instance.getClass();
                    // Fonts are applied after all three children are added, so the call sees the
                    // complete row.
                    AppFonts.applyTo(context, rowPrompt);
                    LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(-1, -2);
                    promptParams.bottomMargin = context.dp(12);
                    content.addView(rowPrompt, promptParams);
                    // The first value of each option is the key stored in sortRef; the second is
                    // the label shown on the chip.
                    Iterable options = ListUtils.listOf(new DialogOption[]{new DialogOption<>("all", "همه دیدگاه\u200cها"), new DialogOption<>("latest", "جدیدترین"), new DialogOption<>("popular", "محبوب\u200cترین"), new DialogOption<>("controversial", "بحث\u200cبرانگیز"), new DialogOption<>("replies", "بیشترین پاسخ"), new DialogOption<>("oldest", "قدیمی\u200cترین")});
                    Iterator it = options.iterator();
                    ValueHolder sortRef = (ValueHolder) quaternary;
                    Object found;
                    // Searches the options in order for one whose key equals the current sort
                    // value; if none matches, found stays null.
                    while (true) {
                        if (!it.hasNext()) {
                            found = null;
                            break;
                        }
                        Object next = it.next();
                        if (Intrinsics.areEqual(((DialogOption) next).first, sortRef.value)) {
                            found = next;
                            break;
                        }
                    }
                    DialogOption dialogOption = (DialogOption) found;
                    String str = dialogOption != null ? (String) dialogOption.second : null;
                    // An unknown or unset sort value shows the label of the all option.
                    if (str == null) {
                        str = "همه دیدگاه\u200cها";
                    }
                    TextView sortChip = new TextView(context);
                    sortChip.setText(str.concat("  ▾"));
                    sortChip.setTextColor(context.primaryTextColor);
                    sortChip.setTextSize(12.5f);
                    sortChip.setTypeface(Typeface.DEFAULT_BOLD);
                    sortChip.setGravity(21);
                    sortChip.setPadding(context.dp(14), 0, context.dp(14), 0);
                    // The default all sort gets the plain panel look; any other choice is
                    // highlighted with an accent background.
                    sortChip.setBackground(Intrinsics.areEqual(sortRef.value, "all") ? context.panelBackground(16, 226, 64, false) : context.accentBackground(context.accentColor, 16, 230, 0.18f));
                    // Choosing a sort goes through CommentDialogClickListener with kind 6, which
                    // receives both sortRef and reloadCommentsRef.
                    sortChip.setOnClickListener(new CommentDialogClickListener(options, context, sortRef, reloadCommentsRef, 6));
                    MainActivity.applyPressEffect(context, sortChip, 17, 1.035f, 0.0f);
                    LinearLayout.LayoutParams sortParams = new LinearLayout.LayoutParams(-1, context.dp(44));
                    sortParams.bottomMargin = context.dp(9);
                    content.addView(sortChip, sortParams);
                    // all is loaded as latest. For example, a sortRef of all gives latest, while
                    // popular stays popular.
                    String sortMode = Intrinsics.areEqual(sortRef.value, "all") ? "latest" : (String) sortRef.value;
                    LinearLayout commentsList = UiFactory.createColumn(context, 1);
                    content.addView(commentsList, new LinearLayout.LayoutParams(-1, -2));
                    // New counters are made on each rebuild, so paging state from an earlier build
                    // is not carried over.
                    IntRef offset = new IntRef();
                    IntRef totalCount = new IntRef();
                    ValueHolder loaderRef = new ValueHolder<>();
                    CommentLoadingItem loader = new CommentLoadingItem(context, content, contentItem, sortMode, offset, totalCount, titleView, commentsList, loaderRef, reloadCommentsRef);
                    // loaderRef is filled before transform(1) runs, since the loader was given
                    // loaderRef and can reach itself through it during that call.
                    loaderRef.value = loader;
                    loader.transform(1);
                    return unit;
            }
        } catch (Throwable th) {
            // Any failure, including a JSONException from put, reaches the caller of compute
            // unchanged instead of being wrapped.
            throw rethrowUnchecked(th);
        }
    }

    // rethrows checked exceptions (e.g. JSONException) without declaring them
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails; the original throwable is
        // thrown as it is, and the return type only lets callers write throw.
        throw (T) thrown;
    }
}
