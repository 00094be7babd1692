/*
 * Custom view that draws a three-line menu icon, which morphs into a cross as progress moves from
 * 0 to 1. animateToState either sets progress directly or animates it toward the target. onDraw
 * derives all geometry from progress and the smaller side of the view, so a colour or state change
 * needs only an invalidate.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.PathInterpolator;

import ir.quadetor.app.MainActivity;

public final class MenuIconView extends View {
    public float progress;
    public final Paint paint;
    public ValueAnimator animator;
    public int lineColor;

    public MenuIconView(MainActivity mainActivity) {
        super(mainActivity, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint = paint;
        // The value -1 is 0xFFFFFFFF, opaque white, until setLineColor replaces it.
        this.lineColor = -1;
    }

    public final void animateToState(boolean open, boolean animate) {
        float target = open ? 1.0f : 0.0f;
        ValueAnimator valueAnimator = this.animator;
        // The running animator is cancelled first so it cannot compete with the new target.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (!animate) {
            this.progress = target;
            invalidate();
            return;
        }
        // The animation starts from the current progress rather than from 0 or 1, so reversing
        // mid-animation continues smoothly.
        final ValueAnimator ofFloat = ValueAnimator.ofFloat(this.progress, target);
        ofFloat.setDuration(125L);
        ofFloat.setInterpolator(new PathInterpolator(0.18f, 0.9f, 0.25f, 1.0f));
        ofFloat.addUpdateListener(new PropertyAnimatorListener(this, 1));
        ofFloat.start();
        this.animator = ofFloat;
    }

    public final int getLineColor() {
        return this.lineColor;
    }

    // Draws three lines that morph into a cross as progress goes from 0 to 1
    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float min = Math.min(getWidth(), getHeight());
        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;
        // Sizes scale with the smaller side: a 48 by 64 view gives halfLength 12, spacing 6.96 and
        // stroke 3.36, and the stroke is never thinner than 2.
        float halfLength = min * 0.25f;
        float spacing = min * 0.145f;
        Paint paint = this.paint;
        paint.setColor(this.lineColor);
        float strokeWidth = min * 0.07f;
        if (strokeWidth < 2.0f) {
            strokeWidth = 2.0f;
        }
        paint.setStrokeWidth(strokeWidth);
        canvas.save();
        // At progress 0 the outer lines sit one spacing above and below the centre. At 1 both
        // reach centerY, rotated by +45 and -45 degrees about their own midpoints, which forms the
        // cross.
        float remaining = 1.0f - this.progress;
        float topY = centerY - (remaining * spacing);
        canvas.rotate(this.progress * 45.0f, centerX, topY);
        canvas.drawLine(centerX - halfLength, topY, centerX + halfLength, topY, paint);
        canvas.restore();
        // The middle line fades out as progress rises, and alpha is reset to 255 afterwards so the
        // bottom line is drawn fully opaque.
        paint.setAlpha((int) (remaining * 255.0f));
        canvas.drawLine(centerX - halfLength, centerY, centerX + halfLength, centerY, paint);
        paint.setAlpha(255);
        canvas.save();
        float bottomY = centerY + (remaining * spacing);
        canvas.rotate(this.progress * (-45.0f), centerX, bottomY);
        canvas.drawLine(centerX - halfLength, bottomY, centerX + halfLength, bottomY, paint);
        canvas.restore();
    }

    public final void setLineColor(int n) {
        this.lineColor = n;
        invalidate();
    }
}
