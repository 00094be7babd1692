/*
 * Reacts to a Boolean change on the onboarding screen. Mode 0 records whether auto-advance is
 * checked. Every other mode stores whether Next is enabled and fades the Next button to full
 * opacity or to 0.35 over 170 ms. Both paths return the shared empty result.
 */
package app.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;

import ir.quadetor.app.OnboardingActivity;

public final class OnboardingCallback implements Transformer {
    public final int mode;

    public final OnboardingActivity activity;

    public OnboardingCallback(OnboardingActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object transform(Object o) {
        final int mode = this.mode;
        // The cast unboxes the input, so a null or non-Boolean argument throws here.
        final boolean on = (boolean) o;
        switch (mode) {
            case 0: {
                this.activity.autoNextChecked = on;
                return EmptyResult.instance;
            }
            default: {
                final OnboardingActivity onboardingActivity = this.activity;
                onboardingActivity.nextEnabled = on;
                final View nextButton = onboardingActivity.nextButton;
                // Each step is null-checked. Without a button, only the nextEnabled flag changes.
                if (nextButton != null) {
                    final ViewPropertyAnimator animate = nextButton.animate();
                    if (animate != null) {
                        final ViewPropertyAnimator alpha = animate.alpha(on ? 1.0f : 0.35f);
                        if (alpha != null) {
                            final ViewPropertyAnimator viewPropertyAnimator = alpha.setDuration(170L);
                            if (viewPropertyAnimator != null) {
                                viewPropertyAnimator.start();
                            }
                        }
                    }
                }
                return EmptyResult.instance;
            }
        }
    }
}
