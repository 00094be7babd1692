package app.ui;

import android.view.View;

import ir.quadetor.app.MainActivity;

public final class ScrollPositionListener implements View.OnScrollChangeListener {
    public final MainActivity activity;
    public final String url;

    @Override
    public final void onScrollChange(View v, int sx, int sy, int ox, int oy) {
        // The final false argument is passed the same way on every scroll event.
        this.activity.handleScroll(sy, this.url, false);
    }

    public ScrollPositionListener(MainActivity mainActivity, String str) {
        this.activity = mainActivity;
        this.url = str;
    }
}
