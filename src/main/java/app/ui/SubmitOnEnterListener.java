/*
 * Editor action listener that clicks the given submit view when the keyboard's Done action fires
 * or a hardware Enter key is released, and it consumes only those events.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SubmitOnEnterListener implements TextView.OnEditorActionListener {
    public final LinearLayout submitButton;

    public SubmitOnEnterListener(LinearLayout linearLayout) {
        this.submitButton = linearLayout;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Enter key released
        boolean enterReleased = keyEvent != null && keyEvent.getKeyCode() == 66 && keyEvent.getAction() == 1;
        // actionId 6 is IME_ACTION_DONE, and key code 66 with action 1 is Enter being released;
        // any other event returns false so default handling runs.
        if (actionId != 6 && !enterReleased) {
            return false;
        }
        this.submitButton.performClick();
        return true;
    }
}
