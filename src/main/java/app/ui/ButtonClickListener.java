/*
 * Handles clicks on AuthActivity buttons, chosen by kind: kind 0 closes the screen, and any other
 * kind switches between register and login modes when that is allowed.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.AuthActivity;

public final class ButtonClickListener implements View.OnClickListener {

    /**
     * 0 finishes the activity; every other value is treated as the mode switch.
     */
    public final int kind;
    public final AuthActivity activity;

    public ButtonClickListener(AuthActivity authActivity, int i) {
        this.kind = i;
        this.activity = authActivity;
    }

    @Override
    public final void onClick(View view) {
        AuthActivity authActivity = this.activity;
        switch (this.kind) {
            case 0:
                authActivity.finish();
                return;
            default:
                // The mode flips only when no request is loading and registration is enabled;
                // while loading with registration enabled, the click does nothing.
                if (!authActivity.loading) {
                    Session.instance.getClass();
                    if (Session.isRegistrationEnabled(authActivity)) {
                        authActivity.registerMode = !authActivity.registerMode;
                        authActivity.updateMode();
                        return;
                    }
                }
                Session.instance.getClass();
                // Reached while loading or when registration is off; only the disabled case shows
                // an error.
                if (!Session.isRegistrationEnabled(authActivity)) {
                    authActivity.showMessage("ثبت\u200cنام از پنل مدیریت غیرفعال شده است", true);
                    return;
                }
                return;
        }
    }
}
