/*
 * Draws a loading placeholder: a dark fill with a translucent white gradient band over it.
 * Non-compact instances register weak references in a static list and share one ValueAnimator that
 * runs from 0 to 1 and back without end. The animatorHolder monitor guards both the list and the
 * animator field, and stop cancels the animator once the list is empty. Compact instances draw a
 * fixed band that is wider and fainter, and they never join the animator.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShimmerDrawable extends Drawable {
    public static final ShimmerAnimator animatorHolder = new ShimmerAnimator();
    public static ValueAnimator animator;
    public static final CopyOnWriteArrayList<WeakReference<ShimmerDrawable>> instances = new CopyOnWriteArrayList<>();
    public int alpha;
    public final boolean compact;
    public final Paint paint;
    public float progress;
    public boolean running;

    public static final class ShimmerAnimator {
        public final synchronized void startAnimation() {
            ValueAnimator existing = animator;
            // A new animator is built only when none exists or the current one has stopped, so
            // many start calls share one animator.
            if (existing == null || !existing.isRunning()) {
                ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                animator.setDuration(1050);
                // -1 is ValueAnimator.INFINITE. With REVERSE the value runs from 0 to 1 and then
                // back, and each leg takes 1050 ms.
                animator.setRepeatCount(-1);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new WeakDrawableAnimator());
                animator.start();
                ShimmerDrawable.animator = animator;
            }
        }
    }

    public ShimmerDrawable() {
        this(false);
    }

    public ShimmerDrawable(boolean compact) {
        this.compact = compact;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        paint = new Paint(1);
        progress = 0.15f;
        alpha = 255;
    }

    public final void start() {
        if (!running) {
            running = true;
            if (!compact) {
                ShimmerAnimator holder = ShimmerDrawable.animatorHolder;
                synchronized (holder) {
                    CopyOnWriteArrayList<WeakReference<ShimmerDrawable>> instances = ShimmerDrawable.instances;
                    // Entries that match StaleReferencePredicate are removed before this
                    // drawable's reference is added.
                    CollectionUtils.removeIf(instances, new StaleReferencePredicate(this, 0));
                    instances.add(new WeakReference<>(this));
                    holder.startAnimation();
                }
                return;
            }
            // A compact drawable has no moving band, so one redraw is enough.
            invalidateSelf();
        }
    }

    public final void stop() {
        if (running) {
            running = false;
            synchronized (animatorHolder) {
                CopyOnWriteArrayList<WeakReference<ShimmerDrawable>> instances = ShimmerDrawable.instances;
                CollectionUtils.removeIf(instances, new StaleReferencePredicate(this, 1));
                // The animator is cancelled only when no registered drawable remains. Setting the
                // field to null makes the next start build a new animator.
                if (instances.isEmpty()) {
                    ValueAnimator existing = animator;
                    if (existing != null) {
                        existing.cancel();
                    }
                    animator = null;
                }
            }
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        if (!bounds.isEmpty()) {
            Paint shimmerPaint = paint;
            shimmerPaint.setAlpha(alpha);
            // The shader is cleared so the base fill is a solid color. It is cleared again after
            // the band so the next draw starts from a plain paint.
            shimmerPaint.setShader(null);
            shimmerPaint.setColor(Color.rgb(16, 23, 34));
            canvas.drawRect(bounds, shimmerPaint);
            float width = (float) bounds.width();
            if (width < (float) 1) {
                width = 1.0f;
            }
            float bandWidth = (compact ? 0.72f : 0.48f) * width;
            // Example with width 100, non-compact: the band is 48, so progress 0 puts the gradient
            // at left-72..left+24 and progress 1 puts it at left+76..left+172, sweeping fully
            // across. Compact: the band is 72, fixed and centered at left+42.
            float center = compact ? bounds.left + (width * 0.42f) : bounds.left + (progress * (width + bandWidth)) - (bandWidth * 0.5f);
            float start = center - bandWidth;
            float end = center + bandWidth;
            int[] colors = new int[]{Color.argb(18, 255, 255, 255), Color.argb(this.compact ? 38 : 72, 255, 255, 255), Color.argb(18, 255, 255, 255)};
            shimmerPaint.setShader(new LinearGradient(start, 0.0f, end, 0.0f, colors, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
            canvas.drawRect(bounds, shimmerPaint);
            shimmerPaint.setShader(null);
        }
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void setAlpha(int value) {
        // Out-of-range values are clamped: 300 becomes 255 and -5 becomes 0.
        alpha = MathUtils.clamp(value, 0, 255);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
