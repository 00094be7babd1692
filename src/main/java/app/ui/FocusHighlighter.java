/*
 * Restyles a view whenever it gains or loses focus. On focus it scrolls the view into sight,
 * records the view's position among the screen's focusables, draws a layered accent outline as the
 * foreground, raises the view and scales it up. On focus loss it restores the given foreground
 * drawable, elevation and scale. Reduced-motion mode drops the extra lift, caps the scale and
 * shortens the animation, and the optional listener is told of each change after the visual state
 * is set.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import ir.quadetor.app.MainActivity;
import ir.quadetor.app.ThemeColors;

import java.util.ArrayList;

public final class FocusHighlighter implements View.OnFocusChangeListener {
    public final Drawable unfocusedBackground;
    public final float focusedScale;
    public final float unfocusedElevation;
    public final int focusedRadius;
    public final MainActivity activity;
    public final PairMapper listener;

    public FocusHighlighter(MainActivity activity, int focusedRadius, Drawable unfocusedBackground, float unfocusedElevation, PairMapper onFocusChange, float focusedScale) { this.activity = activity; this.focusedRadius = focusedRadius; this.unfocusedBackground = unfocusedBackground; this.unfocusedElevation = unfocusedElevation; this.listener = onFocusChange; this.focusedScale = focusedScale; }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Cancels any running scale animation first, so a quick focus-in/focus-out pair ends at
        // the latest target instead of two animations competing.
        v.animate().cancel();

        if (hasFocus) {
            MainActivity.ensureVisible(v);
            if (activity.remembersFocus() && activity.content != null) {
                // remember the index of the focused view for the current screen
                ArrayList viewFocusables;
                viewFocusables = new ArrayList();

                FrameLayout content = activity.content;
                if (content == null) { Intrinsics.throwUninitializedPropertyAccessException("content"); throw null; }

                // The index is the view's position in the focusable list collected from content;
                // indexOf gives -1 when the view is not in it, and then nothing is stored for
                // currentScreen.
                MainActivity.collectFocusables(content, viewFocusables);
                int index = viewFocusables.indexOf(v);
                if (index >= 0) activity.focusPositions.put(activity.currentScreen, index);
            }
        }

        ThemeColors.Theme theme;
        if (hasFocus) {
            theme = ThemeColors.current(activity);

            GradientDrawable fillDrawable = new GradientDrawable();
            fillDrawable.setShape(0);
            fillDrawable.setCornerRadius(activity.dp(focusedRadius));

            int color = theme.accentColor;
            fillDrawable.setColor(Color.argb(42, Color.red(color), Color.green(color), Color.blue(color)));
            fillDrawable.setStroke(activity.dp(2), Color.argb(245, Color.red(color), Color.green(color), Color.blue(color)));

            GradientDrawable strokeDrawable = new GradientDrawable();
            strokeDrawable.setShape(0);

            // The inner outline's radius is focusedRadius minus 2, clamped to at least 2, so it
            // follows the outer curve inside its inset; for example, a focusedRadius of 3 gives 2.
            int r1 = focusedRadius - 2; if (r1 < 2) r1 = 2;
            strokeDrawable.setCornerRadius(activity.dp(r1));

            strokeDrawable.setColor(0);
            strokeDrawable.setStroke(activity.dp(1), Color.argb(165, 255, 255, 255));

            // Layer 0 is a translucent accent fill (alpha 42) with a 2dp near-opaque accent
            // border; layer 1 is a 1dp white outline inset 4dp on every side.
            LayerDrawable layers = new LayerDrawable(new GradientDrawable[]{fillDrawable, strokeDrawable});
            layers.setLayerInset(1, activity.dp(4), activity.dp(4), activity.dp(4), activity.dp(4));
            v.setForeground(layers);
        }
        else
            v.setForeground(unfocusedBackground);

        boolean reduced = activity.isReducedMotion();
        v.setElevation(hasFocus && !reduced ? activity.dp(22) : unfocusedElevation);
        v.setTranslationZ(hasFocus && !reduced ? activity.dp(8) : 0f);

        if (listener != null)
            listener.map(v, hasFocus);

        // Reduced motion caps the focused scale at 1.025, so a focusedScale of 1.08 becomes 1.025;
        // the duration is then 55 ms, otherwise 120 ms when growing and 90 ms when shrinking.
        float scale = focusedScale; if (reduced) scale = Math.min(scale, 1.025f);
        v.animate().scaleX(hasFocus ? scale : 1f).scaleY(hasFocus ? scale : 1f).alpha(1f).setDuration((reduced ? 55 : hasFocus ? 120 : 90))
                .setInterpolator(new DecelerateInterpolator()).start();
    }
}
