/*
 * Key listener whose mode decides both the behaviour and how target is cast. Mode 0 treats target
 * as a single View, mode 1 as an ArrayList whose first view gets focus, and any other mode as the
 * OnboardingActivity. In that last mode it acts as TV-style remote navigation: confirm keys click
 * the view on release, arrow keys follow the view's explicit next-focus ids, and other keys pass
 * through unhandled.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import ir.quadetor.app.OnboardingActivity;

import java.util.ArrayList;

public final class KeyNavListener implements View.OnKeyListener {
    public final int mode;
    public final Object target;

    public KeyNavListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    // Modes 0 and 1 move focus on D-pad down; any other mode handles onboarding key navigation.
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        Object target = this.target;
        boolean handled = false;
        switch (this.mode) {
            case 0:
                // Only the key-down half is consumed. The matching ACTION_UP returns false and
                // falls through to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ((View) target).requestFocus();
                    handled = true;
                }
                return handled;
            case 1:
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ((View) CollectionUtils.first((ArrayList) target)).requestFocus();
                    handled = true;
                }
                return handled;
            default:
                OnboardingActivity onboardingActivity = (OnboardingActivity) target;
                onboardingActivity.getClass();
                // The confirm keys are DPAD_CENTER, ENTER, NUMPAD_ENTER, BUTTON_A and SPACE, and
                // they go to the click branch at the end.
                if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER && keyCode != KeyEvent.KEYCODE_BUTTON_A && keyCode != KeyEvent.KEYCODE_SPACE) {
                    if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                        return false;
                    }
                    Intrinsics.checkNotNull(view);
                    // Maps the arrow key to the view's configured next-focus id. For example,
                    // DPAD_LEFT reads getNextFocusLeftId(). A view with no explicit left target
                    // yields NO_ID, so the key is returned unhandled and the system's own focus
                    // search applies.
                    int nextFocusId = keyCode != KeyEvent.KEYCODE_DPAD_UP ? keyCode != KeyEvent.KEYCODE_DPAD_DOWN ? keyCode != KeyEvent.KEYCODE_DPAD_LEFT ? keyCode != KeyEvent.KEYCODE_DPAD_RIGHT ? View.NO_ID : view.getNextFocusRightId() : view.getNextFocusLeftId() : view.getNextFocusDownId() : view.getNextFocusUpId();
                    if (nextFocusId == View.NO_ID) {
                        return false;
                    }
                    // Focus moves only on the first key-down. Auto-repeats and the key-up are
                    // still consumed but do nothing, so a held arrow moves focus at most once.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        // The lookup starts from the root view, so the target may sit anywhere in
                        // the window rather than only inside this view's subtree.
                        View nextView = view.getRootView().findViewById(nextFocusId);
                        if (nextView != null) {
                            // A hidden, disabled or non-focusable target is dropped, and focus
                            // stays where it is.
                            if (nextView.getVisibility() != View.VISIBLE || !nextView.isEnabled() || !nextView.isFocusable()) {
                                nextView = null;
                            }
                            if (nextView != null) {
                                nextView.requestFocus();
                            }
                        }
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0 && view.isEnabled()) {
                    // The click fires on key release, only for the first event and only if the
                    // view is enabled. The confirm key's key-down is consumed without any action.
                    view.performClick();
                }
                // Returns true for every confirm key and every arrow key that has an explicit
                // next-focus id. The system therefore applies no focus move or click of its own
                // for them.
                return true;
        }
    }
}
