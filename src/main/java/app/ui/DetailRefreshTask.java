/*
 * Re-renders a detail layout only if, when the task runs, the activity is still on the detail
 * screen for the same key the task was built with. The check is made at run time, not at creation,
 * so a task posted earlier that runs after the user has moved to another screen or item changes
 * nothing.
 */
package app.ui;

import android.widget.LinearLayout;

import ir.quadetor.app.MainActivity;

public final class DetailRefreshTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String name;
    public final LinearLayout layout;
    public final FlingLimitScrollView detail;

    public DetailRefreshTask(MainActivity activity, String name, LinearLayout layout, FlingLimitScrollView detail, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.name = name;
        this.layout = layout;
        this.detail = detail;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // Both the screen name and currentDetailKey must match name; if either differs,
                // the task returns without touching layout or detail.
                if (Intrinsics.areEqual(mainActivity.currentScreen, "detail") && Intrinsics.areEqual(mainActivity.currentDetailKey, this.name)) {
                    MainActivity.refreshDetailLayout(this.layout, this.detail);
                    return;
                }
                return;
            default:
                MainActivity screenActivity = this.activity;
                if (Intrinsics.areEqual(screenActivity.currentScreen, "detail") && Intrinsics.areEqual(screenActivity.currentDetailKey, this.name)) {
                    MainActivity.refreshDetailLayout(this.layout, this.detail);
                    return;
                }
                return;
        }
    }
}
