/*
 * Click listener for onboarding option views that stores its fixed value into one of two choice
 * fields of the onboarding activity, picked by kind. It then has the activity redraw its choices
 * and recheck whether it may continue, in that order.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.OnboardingActivity;

public final class OnboardingChoiceListener implements View.OnClickListener {
    /**
     * Kind 0 writes downloadChoice; every other value, not only 1, writes seekChoice.
     */
    public final int kind;
    public final OnboardingActivity activity;
    public final String value;

    public OnboardingChoiceListener(OnboardingActivity onboardingActivity, String str, int i) {
        this.kind = i;
        this.activity = onboardingActivity;
        this.value = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                OnboardingActivity onboardingActivity = this.activity;
                onboardingActivity.downloadChoice = this.value;
                onboardingActivity.refreshChoices();
                onboardingActivity.updateContinueState();
                return;
            }
            default: {
                OnboardingActivity onboardingActivity = this.activity;
                onboardingActivity.seekChoice = this.value;
                onboardingActivity.refreshChoices();
                onboardingActivity.updateContinueState();
                return;
            }
        }
    }
}
