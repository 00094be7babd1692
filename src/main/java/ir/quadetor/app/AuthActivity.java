package ir.quadetor.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import app.ui.ActionCallback;
import app.ui.ActionClickListener2;
import app.ui.ActionClickListener3;
import app.ui.ActivityListener;
import app.ui.ActivityRunnable2;
import app.ui.BooleanHolder;
import app.ui.ButtonClickListener;
import app.ui.FormSubmitClickListener;
import app.ui.DeviceUtils;
import app.ui.FocusHighlightListener;
import app.ui.InputDialogTask;
import app.ui.InsetsCompat;
import app.ui.Localizer;
import app.ui.PreloadTask;
import app.ui.SubmitOnEnterListener;

/**
 * Sign in and registration.
 */
public final class AuthActivity extends Activity {

    public boolean loading;
    public boolean loginPending;
    public boolean registerMode;
    public View scroll;
    public Dialog inputDialog;
    private ThemeColors.Theme theme;
    private ImageView background;
    private TextView title, submitLabel, status, switchMode;
    private EditText identity, username, email, password, confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = ThemeColors.current(this);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(theme.backgroundColor);
        background = new ImageView(this);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        background.setAlpha(0.3f);
        root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        scroll = scrollView;
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        card.setPadding(dp(20), dp(22), dp(20), dp(20));
        card.setBackground(roundedBackground(theme.cardColor, 24, theme.borderColor));
        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(Math.min(getResources().getDisplayMetrics().widthPixels - dp(36), dp(460)), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardLp.setMargins(0, dp(56), 0, dp(28));
        FrameLayout holder = new FrameLayout(this);
        holder.addView(card, cardLp);
        scrollView.addView(holder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        title = new TextView(this);
        title.setTextColor(Color.WHITE);
        title.setTextSize(21);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        card.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        identity = field(card, "نام کاربری یا ایمیل", "Username or e-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        username = field(card, "نام کاربری", "Username", InputType.TYPE_CLASS_TEXT);
        email = field(card, "ایمیل", "E-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = field(card, "رمز عبور", "Password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirm = field(card, "تکرار رمز عبور", "Repeat password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout submit = new LinearLayout(this);
        submit.setGravity(Gravity.CENTER);
        submit.setBackground(roundedBackground(theme.accentColor, 16, theme.accentColor));
        submitLabel = new TextView(this);
        submitLabel.setTextColor(theme.buttonTextColor);
        submitLabel.setTextSize(16);
        submitLabel.setTypeface(Typeface.DEFAULT_BOLD);
        submit.addView(submitLabel);
        submit.setOnClickListener(new FormSubmitClickListener(this, submit, username, email, password, confirm, submitLabel, identity));
        focusRing(submit, 16);
        LinearLayout.LayoutParams submitLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54));
        submitLp.topMargin = dp(18);
        card.addView(submit, submitLp);
        password.setOnEditorActionListener(new SubmitOnEnterListener(submit));
        confirm.setOnEditorActionListener(new SubmitOnEnterListener(submit));

        status = new TextView(this);
        status.setTextSize(13.5f);
        status.setGravity(Gravity.CENTER);
        status.setPadding(0, dp(12), 0, 0);
        card.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        switchMode = new TextView(this);
        switchMode.setTextColor(theme.secondaryTextColor);
        switchMode.setTextSize(14);
        switchMode.setGravity(Gravity.CENTER);
        switchMode.setPadding(0, dp(14), 0, dp(6));
        switchMode.setOnClickListener(new ButtonClickListener(this, 1));
        focusRing(switchMode, 12);
        card.addView(switchMode, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView close = new ImageView(this);
        close.setImageResource(R.drawable.ic_close_clean);
        close.setContentDescription(Localizer.localize(this, "بستن", "Close"));
        close.setPadding(dp(11), dp(11), dp(11), dp(11));
        close.setOnClickListener(new ButtonClickListener(this, 0));
        focusRing(close, 999);
        root.addView(close, new FrameLayout.LayoutParams(dp(46), dp(46), Gravity.TOP | Gravity.LEFT));

        setContentView(root);
        InsetsCompat.InsetsListenerUtil.setInsetsListener(scroll, new ActivityListener(this));
        AppFonts.applyTo(this, root);
        updateMode();
        root.postDelayed(new ActivityRunnable2(0, this), 180);
    }

    // A field in its own row; a tap on the row gives the field the keyboard (ActionClickListener2 1).
    private EditText field(LinearLayout card, String fa, String en, int inputType) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(14), 0, dp(6), 0);
        row.setBackground(roundedBackground(theme.surfaceColor, 16, theme.borderColor));
        EditText input = new EditText(this);
        input.setHint(Localizer.localize(this, fa, en));
        input.setInputType(inputType);
        input.setSingleLine(true);
        input.setBackground(null);
        input.setTextColor(Color.WHITE);
        input.setHintTextColor(theme.hintColor);
        input.setTextSize(15);
        input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        input.setOnClickListener(new ActionClickListener3(this, input, 0));
        row.addView(input, new LinearLayout.LayoutParams(0, dp(52), 1));
        if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            ImageView eye = new ImageView(this);
            eye.setImageResource(R.drawable.ic_auth_eye);
            eye.setContentDescription("نمایش رمز عبور");
            eye.setPadding(dp(9), dp(9), dp(9), dp(9));
            eye.setOnClickListener(new ActionClickListener2(input, new BooleanHolder(), eye, 0));
            row.addView(eye, new LinearLayout.LayoutParams(dp(40), dp(40)));
        }
        row.setOnClickListener(new ActionClickListener2(this, row, input));
        focusRing(row, 16);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(12);
        card.addView(row, lp);
        return input;
    }

    private void focusRing(View view, int radiusDp) {
        view.setFocusable(true);
        view.setOnFocusChangeListener(new FocusHighlightListener(this, radiusDp, view.getForeground(), view.getElevation(), 1.03f, 0));
    }

    private String submitText() {
        return registerMode ? Localizer.localize(this, "ثبت‌نام", "Register") : Localizer.localize(this, "ورود", "Sign in");
    }

    public void updateMode() {
        ((View) identity.getParent()).setVisibility(registerMode ? View.GONE : View.VISIBLE);
        for (EditText input : new EditText[]{username, email, confirm}) {
            ((View) input.getParent()).setVisibility(registerMode ? View.VISIBLE : View.GONE);
        }
        password.setImeOptions(registerMode ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        title.setText(registerMode ? Localizer.localize(this, "ساخت حساب", "Create an account") : Localizer.localize(this, "ورود به حساب", "Sign in to your account"));
        submitLabel.setText(submitText());
        switchMode.setText(registerMode ? Localizer.localize(this, "حساب دارید؟ وارد شوید", "Have an account? Sign in") : Localizer.localize(this, "حساب ندارید؟ ثبت‌نام کنید", "No account? Register"));
        status.setVisibility(View.GONE);
    }

    public void showLogin() {
        registerMode = false;
        updateMode();
        identity.post(new InputDialogTask(this, identity, 1));
    }

    // After the start delay: the config says whether sign-in is on and which background to show.
    public void loadAuthConfig() {
        loginPending = true;
        ApiClient.enqueue(new ActionCallback(2, this), new PreloadTask(this, 1));
    }

    public void setLoading(TextView button, boolean loading) {
        this.loading = loading;
        button.setText(loading ? Localizer.localize(this, "لطفاً صبر کنید…", "Please wait…") : submitText());
        for (EditText input : new EditText[]{identity, username, email, password, confirm}) {
            input.setEnabled(!loading);
        }
    }

    public void showMessage(String message, boolean isError) {
        status.setText(message);
        status.setTextColor(isError ? Color.rgb(248, 113, 113) : Color.rgb(74, 222, 128));
        status.setVisibility(View.VISIBLE);
    }

    public void applyBackground(String url) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                runOnUiThread(() -> background.setImageBitmap(bitmap));
            } catch (Exception e) {
                // The plain background stays.
            }
        }).start();
    }

    public void revealRow(LinearLayout row) {
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()));
    }

    public void focusAndOpenInput(EditText input) {
        input.requestFocus();
        openInput(input);
    }

    // A tap on a field: the keyboard, or on a TV without one the text dialog (InputDialogTask 0).
    public void openInput(EditText input) {
        input.post(new InputDialogTask(this, input, 0));
    }

    public void focusInput(EditText input) {
        input.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public boolean isTelevision() {
        return DeviceUtils.isTelevision(this);
    }

    public int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public GradientDrawable roundedBackground(int color, int radiusDp, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        drawable.setStroke(dp(1), strokeColor);
        return drawable;
    }

    public Drawable focusForeground(int radiusDp) {
        GradientDrawable ring = roundedBackground(Color.argb(36, 255, 255, 255), radiusDp, theme.accentColor);
        ring.setStroke(dp(2), theme.accentColor);
        return ring;
    }
}
