/*
 * Click listener that passes its stored url to MainActivity.openExternalUrl with a null second
 * argument.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.MainActivity;

public final class OpenUrlClickListener implements View.OnClickListener {
    public final int value;
    public final MainActivity activity;
    /**
     * Passed on unchanged, with no check on its form at this point.
     */
    public final String url;

    public OpenUrlClickListener(int i, MainActivity mainActivity, String str) {
        this.value = i;
        this.activity = mainActivity;
        this.url = str;
    }

    @Override
    public final void onClick(View v) {
        String str = this.url;
        MainActivity mainActivity = this.activity;

        // Every mode value reaches the same openExternalUrl call.
        switch (this.value) {
            case 0:
                mainActivity.openExternalUrl(str, null);
                return;
            default:
                mainActivity.openExternalUrl(str, null);
                return;
        }
    }
}
