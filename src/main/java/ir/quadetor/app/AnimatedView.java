package ir.quadetor.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.ui.Transformer;

/**
 * On/off switch: a rounded track (accent when on) with a round thumb. It toggles itself when
 * clicked or when the D-pad centre is pressed on it.
 */
public final class AnimatedView extends View {
    public boolean checked;
    private float progress;
    private ValueAnimator animator;
    private Transformer listener;
    private final int onColor;
    private final int offColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AnimatedView(Context context) {
        super(context);
        ThemeColors.Theme theme = ThemeColors.current(context);
        this.onColor = theme.accentColor;
        // The off colour is the muted text colour at alpha 110 of 255.
        this.offColor = Color.argb(110, Color.red(theme.mutedTextColor), Color.green(theme.mutedTextColor), Color.blue(theme.mutedTextColor));
        setFocusable(true);
        // A click listener set by the caller (onboarding) replaces this one and does the toggle.
        setOnClickListener(view -> setChecked(!this.checked, true, true));
    }

    public void setOnCheckedChangeListener(Transformer listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked, boolean animate, boolean notify) {
        // Measured before the assignment, so the listener fires only on a real change.
        boolean changed = this.checked != checked;
        this.checked = checked;
        // A running animation is cancelled so two never write progress at once. The new one starts
        // from the current progress, so a quick second tap reverses from mid-way.
        if (this.animator != null) {
            this.animator.cancel();
        }
        float target = checked ? 1f : 0f;
        if (animate) {
            this.animator = ValueAnimator.ofFloat(this.progress, target);
            this.animator.setDuration(160);
            this.animator.addUpdateListener(animation -> {
                this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            });
            this.animator.start();
        } else {
            this.progress = target;
            invalidate();
        }
        // The listener is called once the new state is set. It receives that new state, while the
        // animation may still be running.
        if (notify && changed && this.listener != null) {
            this.listener.transform(Boolean.valueOf(checked));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A radius of half the height gives fully round ends.
        float radius = height / 2f;
        this.paint.setColor(ThemeColors.blend(this.offColor, this.onColor, this.progress));
        canvas.drawRoundRect(0, 0, width, height, radius, radius, this.paint);
        // "On" is the end side, which is the left in a right-to-left layout.
        float position = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? 1f - this.progress : this.progress;
        // For example, a height of 40 gives a radius of 20 and a thumb radius of 15.2, leaving a
        // 4.8 margin.
        float thumbRadius = radius - height * 0.12f;
        this.paint.setColor(Color.WHITE);
        // The thumb centre travels from radius to width minus radius. For example, width 80 and
        // height 40 give 20 to 60.
        canvas.drawCircle(radius + (width - 2 * radius) * position, radius, thumbRadius, this.paint);
    }
}
