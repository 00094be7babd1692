/*
 * Click listener that flips an AnimatedView's checked state and passes true for both trailing
 * flags of setChecked.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.AnimatedView;

public final class OnboardingClickListener implements View.OnClickListener {
    public final int mode;
    public final AnimatedView animatedView;

    public OnboardingClickListener(AnimatedView animatedView, int i) {
        this.mode = i;
        this.animatedView = animatedView;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        AnimatedView animatedView = this.animatedView;
        switch (i) {
            case 0:
                // The inverse of the current checked field is passed, so successive clicks
                // alternate between on and off.
                animatedView.setChecked(!animatedView.checked, true, true);
                return;
            default:
                animatedView.setChecked(!animatedView.checked, true, true);
                return;
        }
    }
}
