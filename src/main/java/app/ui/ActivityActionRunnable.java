/*
 * Runs one of several fixed actions on the main activity, chosen by an integer code given at
 * construction, so a single Runnable type can be posted for each. Codes 0 and 6 work on the root
 * layout. Codes 1, 2, 4 and 5 call refresh, restore or reload methods, and code 3 opens the
 * downloads screen. Any other code hides the bottom navigation. Branches that read root or
 * bottomNav throw if that late-set view is still unset, so the runnable must only run after the
 * activity has built its views.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import ir.quadetor.app.AppFonts;
import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.MainActivity;

public final class ActivityActionRunnable implements Runnable {
    /**
     * Action code set by the creator; codes 0 to 6 have their own branches and every other value
     * falls to the default branch.
     */
    public final int action;
    public final MainActivity activity;

    public ActivityActionRunnable(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0: {
                AppFonts appFonts = AppFonts.instance;
                FrameLayout frameLayout = mainActivity.root;
                if (frameLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                appFonts.getClass();
                // Reapplies the app fonts across the whole view tree under root.
                AppFonts.applyTo(mainActivity, frameLayout);
                return;
            }
            case 1: {
                String tag = mainActivity.tag;
                mainActivity.refreshCurrentScreen();
                return;
            }
            case 2: {
                mainActivity.restoreState();
                return;
            }
            case 3: {
                mainActivity.startActivity(new Intent(mainActivity, DownloadsActivity.class));
                return;
            }
            case 4: {
                mainActivity.reloadHome();
                return;
            }
            // Code 5 does the same reload as code 4.
            case 5: {
                mainActivity.reloadHome();
                return;
            }
            case 6: {
                FrameLayout frameLayout = mainActivity.root;
                if (frameLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                mainActivity.attachOverlay(frameLayout);
                return;
            }
            default: {
                // Hide the bottom navigation once it has been moved off screen
                View view = mainActivity.bottomNav;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
                    throw null;
                }
                // Only a positive vertical offset counts; at zero or a negative offset the
                // visibility is left unchanged.
                if (view.getTranslationY() > 0.0f) {
                    View navView = mainActivity.bottomNav;
                    if (navView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("bottomNav");
                        throw null;
                    }
                    // 8 is View.GONE, so the bar also stops taking layout space, not just stops
                    // drawing.
                    navView.setVisibility(8);
                }
                return;
            }
        }
    }
}
