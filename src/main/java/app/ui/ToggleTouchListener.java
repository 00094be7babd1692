/*
 * Gives a custom button its pressed look by calling MainActivity.setPressedState on touch down,
 * release and cancel, and turns a release into a click.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.quadetor.app.MainActivity;

public final class ToggleTouchListener implements View.OnTouchListener {
    public final LinearLayout container;
    public final MainActivity activity;
    public final TextView label;

    public ToggleTouchListener(LinearLayout linearLayout, MainActivity mainActivity, TextView textView) {
        this.container = linearLayout;
        this.activity = mainActivity;
        this.label = textView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Masked actions 0, 1 and 3 are ACTION_DOWN, ACTION_UP and ACTION_CANCEL; other actions,
        // such as moves, change nothing.
        switch (motionEvent.getActionMasked()) {
            case 0:
                MainActivity.setPressedState(this.container, this.activity, this.label, true);
                break;
            case 1:
                MainActivity.setPressedState(this.container, this.activity, this.label, false);
                // The listener consumes every event, so the view's own click handling never runs
                // and the click is fired here on release; a cancel only clears the pressed look.
                view.performClick();
                break;
            case 3:
                MainActivity.setPressedState(this.container, this.activity, this.label, false);
                break;
        }
        return true;
    }
}
