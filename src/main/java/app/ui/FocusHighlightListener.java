/*
 * Gives a view visual focus feedback. On gaining focus it adds a highlight foreground, raises
 * elevation and translationZ, and animates scale up; on losing focus it restores the stored
 * foreground and elevation and scales back to 1. Mode 0 treats the activity as an AuthActivity and
 * takes its foreground from focusForeground. Other modes treat it as a PlayerActivity and build a
 * two-layer drawable here. Both paths first cancel any running animation on the view.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.PlayerActivity;
import ir.quadetor.app.ThemeColors;

public final class FocusHighlightListener implements View.OnFocusChangeListener {

    public final int mode;
    public final Activity activity;
    public final int radius;
    /**
     * Values restored on focus loss, plus focusScale, the scale reached on focus gain.
     */
    public final Drawable defaultForeground;
    public final float defaultElevation;
    public final float focusScale;

    public FocusHighlightListener(Activity activity, int radius, Drawable defaultForeground, float defaultElevation, float focusScale, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.radius = radius;
        this.defaultForeground = defaultForeground;
        this.defaultElevation = defaultElevation;
        this.focusScale = focusScale;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        float elevation = this.defaultElevation;
        float scale = this.focusScale;
        Activity host = this.activity;
        // mode 0 styles the auth screen, any other mode the player screen
        if (mode != 0) {
            // Cancelling first stops a pending scale animation from a quick earlier focus change
            // from fighting the new one.
            view.animate().cancel();
            PlayerActivity playerActivity = (PlayerActivity) host;
            Drawable foreground = defaultForeground;
            if (hasFocus) {
                GradientDrawable shape = new GradientDrawable();
                // Shape 0 is GradientDrawable.RECTANGLE, rounded by the corner radius below.
                shape.setShape(0);
                shape.setCornerRadius(playerActivity.dp(radius));
                // Fill is the accent color at alpha 50 of 255, a faint tint; the 2 dp stroke below
                // uses the same color at alpha 205.
                shape.setColor(Color.argb(50, Color.red(ThemeColors.accentColor(playerActivity)), Color.green(ThemeColors.accentColor(playerActivity)), Color.blue(ThemeColors.accentColor(playerActivity))));
                shape.setStroke(playerActivity.dp(2), Color.argb(205, Color.red(ThemeColors.accentColor(playerActivity)), Color.green(ThemeColors.accentColor(playerActivity)), Color.blue(ThemeColors.accentColor(playerActivity))));
                GradientDrawable shapeBorder = new GradientDrawable();
                shapeBorder.setShape(0);
                shapeBorder.setCornerRadius(playerActivity.dp(radius));
                // Transparent fill, so the second layer shows only its 3 dp border in
                // focusBorderColor.
                shapeBorder.setColor(0);
                shapeBorder.setStroke(playerActivity.dp(3), playerActivity.focusBorderColor());
                Drawable[] drawableArr = {shape, shapeBorder};
                LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
                // Layer 1, the border, is inset 4 dp on every side, so it draws inside the
                // accent-outlined shape.
                layerDrawable.setLayerInset(1, playerActivity.dp(4), playerActivity.dp(4), playerActivity.dp(4), playerActivity.dp(4));
                foreground = layerDrawable;
            }
            view.setForeground(foreground);
            view.setElevation(hasFocus ? playerActivity.dp(24) : elevation);
            view.setTranslationZ(hasFocus ? playerActivity.dp(8) : 0.0f);
            // The scale animation runs 145 ms when gaining focus and 105 ms when losing it.
            long j = hasFocus ? 145L : 105L;
            view.animate().scaleX(hasFocus ? scale : 1.0f).scaleY(hasFocus ? scale : 1.0f).setDuration(j).setInterpolator(new DecelerateInterpolator()).start();
            return;
        }
        view.animate().cancel();
        AuthActivity authActivity = (AuthActivity) host;
        if (hasFocus) {
            ViewParent parent = view.getParent();
            // Turns off child and padding clipping on every ancestor up to the root, so the scaled
            // view and its shadow are not cut off.
            while (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.setClipChildren(false);
                viewGroup.setClipToPadding(false);
                parent = viewGroup.getParent();
            }
            // Moves the view to the end of its parent's child order, so it is drawn above its
            // siblings.
            view.bringToFront();
        }
        view.setForeground(hasFocus ? authActivity.focusForeground(radius) : defaultForeground);
        view.setElevation(hasFocus ? authActivity.dp(20) : elevation);
        view.setTranslationZ(hasFocus ? authActivity.dp(7) : 0.0f);
        long j2 = hasFocus ? 145L : 105L;
        view.animate().scaleX(hasFocus ? scale : 1.0f).scaleY(hasFocus ? scale : 1.0f).setDuration(j2).setInterpolator(new DecelerateInterpolator()).start();
    }
}
