/*
 * Global focus listener that forwards every focus change in the view tree to the onboarding
 * activity's handleFocusChange. It passes the newly focused view and the list of views it was
 * built with, and ignores the previously focused view.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;

import ir.quadetor.app.OnboardingActivity;

import java.util.ArrayList;

public final class FocusTracker implements ViewTreeObserver.OnGlobalFocusChangeListener {
    public final OnboardingActivity activity;
    public final ArrayList focusables;

    public FocusTracker(OnboardingActivity activity, ArrayList focusables) {
        this.activity = activity;
        this.focusables = focusables;
    }

    @Override
        public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
                this.activity.handleFocusChange(newFocus, this.focusables);
    }
}
