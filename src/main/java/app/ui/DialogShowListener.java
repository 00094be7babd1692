/*
 * Styles and animates an AlertDialog's window as it appears: a transparent background, a 62% dim
 * behind it, a width capped separately for TV and non-TV, and a fade-and-rise of the decor view
 * over 180ms. Two delayed tasks are then posted on the scroll view, DispatchTask at 55ms and
 * ScrollTask at 95ms, so they run in that order once the entrance has begun.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import ir.quadetor.app.PlayerActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final PlayerActivity activity;
    public final ScrollView scrollView;

    public DialogShowListener(AlertDialog dialog, PlayerActivity activity, ScrollView scrollView) {
        this.dialog = dialog;
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Window window = dialog.getWindow();

        // Each window step is null-guarded because getWindow can return null; in that case only
        // the two delayed tasks still run.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (window != null) {
            window.setDimAmount(0.62f);
        }

        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        // The width leaves a side margin and is capped: a non-TV screen 400dp wide gives
        // min(364dp, 620dp) = 364dp, and a TV screen 960dp wide gives min(880dp, 760dp) = 760dp.
        int dialogWidth = activity.isTv()
                ? Math.min(screenWidth - activity.dp(80), activity.dp(760))
                : Math.min(screenWidth - activity.dp(36), activity.dp(620));

        if (window != null) {
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        View decor = window != null ? window.getDecorView() : null;

        // An earlier entrance animation is cancelled so it cannot overwrite the start values set
        // below.
        if (decor != null) {
            ViewPropertyAnimator animator = decor.animate();

            if (animator != null) {
                animator.cancel();
            }
        }

        if (decor != null) {
            // The decor starts transparent, slightly smaller and 10dp lower, then eases back to
            // its resting state.
            decor.setAlpha(0f);
            decor.setScaleX(0.97f);
            decor.setScaleY(0.97f);
            decor.setTranslationY(activity.dp(10));

            decor.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .translationY(0f)
                    .setDuration(180)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        scrollView.postDelayed(new DispatchTask(scrollView, activity, 19), 55);
        scrollView.postDelayed(new ScrollTask(scrollView, 0), 95);
    }
}
