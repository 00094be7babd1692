/*
 * Forwards a view's scroll changes to MainActivity.handleScroll, tagged with the screen key given
 * at construction.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.MainActivity;

public final class ScrollPositionListener implements View.OnScrollChangeListener {
    public final MainActivity activity;
    public final String screenKey;

    @Override
    public final void onScrollChange(View v, int sx, int sy, int ox, int oy) {
        // Only the new vertical offset is passed; horizontal and old offsets are ignored.
        this.activity.handleScroll(sy, this.screenKey, false);
    }

    public ScrollPositionListener(MainActivity mainActivity, String screenKey) {
        this.activity = mainActivity;
        this.screenKey = screenKey;
    }
}
