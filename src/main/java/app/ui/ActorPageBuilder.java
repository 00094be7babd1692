/*
 * Builds an actor's detail page inside a given container from a JSON response, and runs as a
 * Runnable. run clears the container, then shows one of two things: a header plus a grid of title
 * cards when the load flag is set and a response exists, or an error view otherwise. The name,
 * photo, role and title list each try several JSON keys in turn. Name, photo and role then fall
 * back to the constructor's fallback values, and the title list falls back to an empty array. The
 * header style follows the activity's TV layout flag, while the grid's column count follows the
 * separate largeScreen flag.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.AppFonts;
import ir.quadetor.app.MainActivity;
import ir.quadetor.app.R;
import ir.quadetor.app.ThemeColors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds everything run needs in final fields, so the whole page can be built later in one call.
 * fallbackName and fallbackActor fill in for values missing from the response's actor object.
 */
public final class ActorPageBuilder implements Runnable {
    public final LinearLayout container;
    public final boolean loaded;
    public final JSONObject response;
    public final MainActivity activity;
    public final String errorMessage;
    public final boolean largeScreen;
    public final String fallbackName;
    public final JSONObject fallbackActor;

    public ActorPageBuilder(LinearLayout container, boolean loaded, JSONObject response, MainActivity activity, String errorMessage, boolean largeScreen, String fallbackName, JSONObject fallbackActor) {
        this.container = container;
        this.loaded = loaded;
        this.response = response;
        this.activity = activity;
        this.errorMessage = errorMessage;
        this.largeScreen = largeScreen;
        this.fallbackName = fallbackName;
        this.fallbackActor = fallbackActor;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        LinearLayout linearLayout = this.container;
        // Clearing first means a repeated run replaces the old page instead of stacking a second
        // copy under it.
        linearLayout.removeAllViews();
        // Content is drawn only when both the flag is true and a response exists. Either one
        // failing leads to the error branch at the bottom.
        if (this.loaded && this.response != null) {
            JSONObject actor = this.response.optJSONObject("actor");
            // A missing "actor" object becomes an empty one, so the optString lookups below return
            // their empty default instead of failing.
            if (actor == null) {
                actor = new JSONObject();
            }
            String name = actor.optString("name");
            // Name chain: actor "name", then fallbackName, then a localized generic label, so the
            // title is never left blank.
            if (StringUtils.isBlank(name)) {
                name = this.fallbackName;
                if (StringUtils.isBlank(name)) {
                    name = Localizer.localize(mainActivity, "بازیگر", "Actor");
                }
            }
            String imageUrl = actor.optString("image");
            // Photo chain: "image", then "photo", then fallbackActor's "image". fallbackActor must
            // be non-null whenever both actor keys are blank, because it is dereferenced here.
            if (StringUtils.isBlank(imageUrl)) {
                imageUrl = actor.optString("photo");
            }
            if (StringUtils.isBlank(imageUrl)) {
                imageUrl = this.fallbackActor.optString("image");
            }
            String role = actor.optString("role");
            // Role chain: "role", then "character", then fallbackActor's "role". A blank result
            // just hides the role line in either header.
            if (StringUtils.isBlank(role)) {
                role = actor.optString("character");
            }
            if (StringUtils.isBlank(role)) {
                role = this.fallbackActor.optString("role");
            }
            JSONArray items = this.response.optJSONArray("items");
            // The title list is read from "items" or else "movies". If neither is an array, an
            // empty array lets the count read 0 and the empty-state view appear.
            if (items == null) {
                items = this.response.optJSONArray("movies");
            }
            if (items == null) {
                items = new JSONArray();
            }
            // Count shown in the TV header. It equals items.length() used in the label below.
            int length = items.length();
            ThemeColors.Theme theme = ThemeColors.current(mainActivity);
            int accentColor = theme.accentColor;
            ViewGroup header;
            // Wide layouts show the photo beside the details; others get a blurred hero header.
            if (mainActivity.isTvLayout()) {
                LinearLayout linearLayout2 = new LinearLayout(mainActivity);
                // Horizontal row, vertically centred, with right-to-left direction, so the first
                // child added (the photo box) sits at the right edge.
                linearLayout2.setOrientation(0);
                linearLayout2.setGravity(16);
                linearLayout2.setLayoutDirection(1);
                linearLayout2.setBackground(mainActivity.panelBackground(28, 236, 70, true));
                linearLayout2.setPadding(mainActivity.dp(18), mainActivity.dp(18), mainActivity.dp(18), mainActivity.dp(18));
                FrameLayout frameLayout = new FrameLayout(mainActivity);
                frameLayout.setBackground(mainActivity.panelBackground(24, 226, 62, false));
                frameLayout.setClipToOutline(true);
                // With a blank URL no ImageView is added, and the 132x176dp box shows only its
                // panel background.
                if (!StringUtils.isBlank(imageUrl)) {
                    ImageView imageView = new ImageView(mainActivity);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
                    MainActivity.loadImage(imageView, imageUrl, mainActivity);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mainActivity.dp(132), mainActivity.dp(176));
                // Under the right-to-left parent, the start margin falls on the photo's right
                // side.
                layoutParams.setMarginStart(mainActivity.dp(20));
                linearLayout2.addView(frameLayout, layoutParams);
                LinearLayout detailsColumn = UiFactory.createCenteredRow(mainActivity, 1, 21);
                TextView textView = new TextView(mainActivity);
                textView.setText(name);
                textView.setTextColor(-1);
                textView.setTextSize(27.0f);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                // Gravity 5 (RIGHT) right-aligns the text, matching the row's right-to-left
                // direction.
                textView.setGravity(5);
                detailsColumn.addView(textView);
                if (!StringUtils.isBlank(role)) {
                    TextView textView2 = new TextView(mainActivity);
                    textView2.setText(role);
                    textView2.setTextColor(accentColor);
                    textView2.setTextSize(13.0f);
                    textView2.setGravity(5);
                    textView2.setPadding(0, mainActivity.dp(8), 0, 0);
                    detailsColumn.addView(textView2);
                }
                TextView textView3 = new TextView(mainActivity);
                textView3.setText(Localizer.localize(mainActivity, length + " عنوان", length + " titles"));
                UiFactory.styleText(textView3, theme.mutedTextColor, 12.5f, 5);
                textView3.setPadding(0, mainActivity.dp(8), 0, 0);
                linearLayout2.addView(detailsColumn, UiFactory.addWithParams(detailsColumn, textView3, 0, -1, 1.0f));
                header = linearLayout2;
            } else {
                FrameLayout frameLayout2 = new FrameLayout(mainActivity);
                // Fixed 360dp hero on a black base. The dimmed photo at alpha 0.52 therefore shows
                // darkened rather than washed out.
                frameLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, mainActivity.dp(360)));
                frameLayout2.setBackgroundColor(-16777216);
                frameLayout2.setClipToOutline(true);
                if (!StringUtils.isBlank(imageUrl)) {
                    ImageView imageView2 = new ImageView(mainActivity);
                    imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView2.setAlpha(0.52f);
                    // Enlarged by 18% on each axis around its centre. The frame clips to its
                    // outline, so the overflow is cut off.
                    imageView2.setScaleX(1.18f);
                    imageView2.setScaleY(1.18f);
                    // RenderEffect exists only from API 31, so older devices get the dimmed photo
                    // without blur.
                    if (Build.VERSION.SDK_INT >= 31) {
                        imageView2.setRenderEffect(BlurEffects.createBlurEffect(Shader.TileMode.CLAMP));
                    }
                    frameLayout2.addView(imageView2, new FrameLayout.LayoutParams(-1, -1));
                    MainActivity.loadImage(imageView2, imageUrl, mainActivity);
                }
                View view = new View(mainActivity);
                // Top-to-bottom scrim going from light translucent black to a near-opaque dark
                // colour. It sits above the photo and below the avatar and white text added later.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.argb(45, 0, 0, 0), Color.argb(145, 0, 0, 0), Color.rgb(3, 7, 14)});
                view.setBackground(gradientDrawable);
                frameLayout2.addView(view, new FrameLayout.LayoutParams(-1, -1));
                // Back button: a tap on the round frame goes through a ClickListener wrapping an
                // action built from the activity.
                MainActivityAction mainActivityAction = new MainActivityAction(mainActivity, 7);
                FrameLayout frameLayout3 = new FrameLayout(mainActivity);
                frameLayout3.setBackground(mainActivity.roundedBackground(0, mainActivity.dp(20), 0));
                MainActivity.applyPressEffect(mainActivity, frameLayout3, 999, 1.04f, 0.0f);
                frameLayout3.setOnClickListener(new ClickListener(6, mainActivityAction));
                ImageView imageView3 = new ImageView(mainActivity);
                imageView3.setImageResource(R.drawable.ic_player_back);
                ThemeColors.current(mainActivity);
                imageView3.setColorFilter(-1);
                imageView3.setScaleType(ImageView.ScaleType.FIT_CENTER);
                frameLayout3.addView(imageView3, new FrameLayout.LayoutParams(mainActivity.dp(27), mainActivity.dp(27), 17));
                // 48dp tap target pinned with gravity 51 (TOP|LEFT), inset 12dp from the top and
                // left. The 27dp icon inside is centred with gravity 17.
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(mainActivity.dp(48), mainActivity.dp(48), 51);
                layoutParams2.topMargin = mainActivity.dp(12);
                layoutParams2.leftMargin = mainActivity.dp(12);
                frameLayout2.addView(frameLayout3, layoutParams2);
                LinearLayout linearLayout3 = new LinearLayout(mainActivity);
                linearLayout3.setOrientation(1);
                // Gravity 81 (BOTTOM|CENTER_HORIZONTAL) stacks the avatar, role and name at the
                // bottom centre of the hero.
                linearLayout3.setGravity(81);
                linearLayout3.setPadding(mainActivity.dp(18), mainActivity.dp(58), mainActivity.dp(18), mainActivity.dp(20));
                FrameLayout frameLayout4 = new FrameLayout(mainActivity);
                GradientDrawable gradientDrawable2 = new GradientDrawable();
                // Shape 1 is OVAL. Together with clipToOutline, the photo is cropped to a circle
                // with a 2dp translucent white ring.
                gradientDrawable2.setShape(1);
                gradientDrawable2.setColor(theme.surfaceColor);
                gradientDrawable2.setStroke(mainActivity.dp(2), Color.argb(160, 255, 255, 255));
                frameLayout4.setBackground(gradientDrawable2);
                frameLayout4.setClipToOutline(true);
                frameLayout4.setElevation(mainActivity.dp(8));
                if (!StringUtils.isBlank(imageUrl)) {
                    ImageView imageView4 = new ImageView(mainActivity);
                    imageView4.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frameLayout4.addView(imageView4, new FrameLayout.LayoutParams(-1, -1));
                    MainActivity.loadImage(imageView4, imageUrl, mainActivity);
                } else {
                    ImageView imageView5 = new ImageView(mainActivity);
                    imageView5.setImageResource(R.drawable.ic_avatar_circle);
                    imageView5.setColorFilter(accentColor);
                    // 28dp padding on each side of the 112dp circle leaves a 56dp area for the
                    // accent-tinted placeholder icon.
                    imageView5.setPadding(mainActivity.dp(28), mainActivity.dp(28), mainActivity.dp(28), mainActivity.dp(28));
                    frameLayout4.addView(imageView5, new FrameLayout.LayoutParams(-1, -1));
                }
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(mainActivity.dp(112), mainActivity.dp(112));
                layoutParams3.bottomMargin = mainActivity.dp(11);
                linearLayout3.addView(frameLayout4, layoutParams3);
                if (!StringUtils.isBlank(role)) {
                    // The role is shown as a centred pill with a translucent dark fill, added
                    // above the name.
                    TextView roleView = UiFactory.createLabel(mainActivity, role);
                    UiFactory.setColorAndSize(225, 228, 235, roleView, 11.7f);
                    roleView.setGravity(17);
                    roleView.setBackground(mainActivity.roundedBackground(Color.argb(100, 0, 0, 0), mainActivity.dp(12), Color.argb(55, 255, 255, 255)));
                    roleView.setPadding(mainActivity.dp(12), mainActivity.dp(5), mainActivity.dp(12), mainActivity.dp(5));
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
                    layoutParams4.bottomMargin = mainActivity.dp(8);
                    linearLayout3.addView(roleView, layoutParams4);
                }
                TextView textView4 = new TextView(mainActivity);
                textView4.setText(name);
                textView4.setTextColor(-1);
                textView4.setTextSize(25.0f);
                textView4.setTypeface(Typeface.DEFAULT_BOLD);
                textView4.setGravity(17);
                // Long names wrap to at most two lines and end with an ellipsis. The black shadow
                // keeps the white text legible over bright photos.
                textView4.setMaxLines(2);
                textView4.setEllipsize(TextUtils.TruncateAt.END);
                textView4.setShadowLayer(5.0f, 0.0f, 2.0f, -16777216);
                linearLayout3.addView(textView4, new LinearLayout.LayoutParams(-1, -2));
                frameLayout2.addView(linearLayout3, new FrameLayout.LayoutParams(-1, -1));
                header = frameLayout2;
            }

            // The header is added before the body, so it always sits at the top of the page.
            linearLayout.addView(header);
            LinearLayout linearLayout4 = new LinearLayout(mainActivity);
            linearLayout4.setOrientation(1);
            linearLayout4.setPadding(mainActivity.dp(12), mainActivity.dp(18), mainActivity.dp(12), mainActivity.dp(28));
            TextView textView5 = new TextView(mainActivity);
            // This label uses items.length(), which counts every entry. Entries that are not
            // objects are skipped below, so [obj, 5, obj] reads "3 titles found" but yields two
            // cards.
            textView5.setText(Localizer.localize(mainActivity, items.length() + " عنوان پیدا شد", items.length() + " titles found"));
            textView5.setTextColor(ThemeColors.current(mainActivity).mutedTextColor);
            textView5.setTextSize(12.5f);
            textView5.setGravity(3);
            // Forced left-to-right with left gravity, so the count aligns left regardless of the
            // row direction above.
            textView5.setLayoutDirection(0);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams5.bottomMargin = mainActivity.dp(14);
            linearLayout4.addView(textView5, layoutParams5);
            GridLayout gridLayout = new GridLayout(mainActivity);
            boolean large = this.largeScreen;
            // Large screens get 8 left-to-right columns sized to their content. Others get 3
            // right-to-left columns filling the width. Alignment mode 1 is ALIGN_MARGINS.
            gridLayout.setColumnCount(large ? 8 : 3);
            gridLayout.setLayoutDirection(large ? 0 : 1);
            gridLayout.setAlignmentMode(1);
            gridLayout.setUseDefaultMargins(false);
            linearLayout4.addView(gridLayout, new LinearLayout.LayoutParams(large ? -2 : -1, -2));
            // Card size comes from the activity's TV or phone sizing helpers. The chosen width is
            // passed in to derive the matching height.
            int cardWidth = large ? mainActivity.getTvCardWidth() : MainActivity.getCardWidth(mainActivity);
            int cardHeight = large ? mainActivity.getTvCardHeight(cardWidth) : mainActivity.getCardHeight(cardWidth, false);
            int length2 = items.length();
            for (int i4 = 0; i4 < length2; i4++) {
                JSONObject item = items.optJSONObject(i4);
                // optJSONObject returns null for entries that are not objects, and those are
                // silently skipped.
                if (item != null) {
                    gridLayout.addView(mainActivity.createItemCard(item, cardWidth, cardHeight));
                }
            }
            // The empty-state view appears only when the array itself has no entries. An array of
            // only non-object entries leaves an empty grid with no message.
            if (items.length() == 0) {
                linearLayout4.addView(mainActivity.createEmptyView(Localizer.localize(mainActivity, "فیلمی پیدا نشد", "No titles found"), Localizer.localize(mainActivity, "برای این بازیگر هنوز اثری ثبت نشده است.", "No movies or series are linked to this actor yet.")), new LinearLayout.LayoutParams(-1, -2));
            }
            linearLayout.addView(linearLayout4, new LinearLayout.LayoutParams(-1, -2));
            // Called last, so the finished page, header and grid included, is what both calls
            // receive.
            AppFonts.applyTo(mainActivity, linearLayout);
            mainActivity.showContent(linearLayout);
            return;
        }
        // Error path: the container gets its own padding, and a single error view replaces the
        // page.
        linearLayout.setPadding(mainActivity.dp(12), mainActivity.dp(8), mainActivity.dp(12), mainActivity.dp(28));
        String message = this.errorMessage;
        // Only null triggers the default message. An empty errorMessage is passed through as is.
        if (message == null) {
            message = Localizer.localize(mainActivity, "صفحه بازیگر بارگذاری نشد", "Actor page did not load");
        }
        linearLayout.addView(mainActivity.createErrorView(Localizer.localize(mainActivity, "خطا در دریافت اطلاعات", "Could not load data"), message), new LinearLayout.LayoutParams(-1, -2));
    }
}
