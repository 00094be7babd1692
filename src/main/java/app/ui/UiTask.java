/*
 * Runnable that does one of two view jobs, chosen by which constructor was used. The (View,
 * MainActivity) form prepares the view and shows it. The (MainActivity, View) form applies the app
 * fonts to the view.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.AppFonts;
import ir.quadetor.app.MainActivity;

public final class UiTask implements Runnable {
    public final int kind;
    public final View view;
    public final MainActivity activity;

    public UiTask(View view, MainActivity activity) {
        this.kind = 0;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                View view = this.view;
                // prepareView runs before showView, so the view is already set up when it is
                // shown.
                MainActivity.prepareView(view, activity);
                activity.showView(view);
                return;
            default:
                AppFonts.instance.getClass();
                AppFonts.applyTo(this.activity, this.view);
                return;
        }
    }

    public UiTask(MainActivity mainActivity, View view) {
        this.kind = 1;
        this.activity = mainActivity;
        this.view = view;
    }
}
