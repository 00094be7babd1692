/*
 * Runnable acting on one TextView: kind 0 refreshes it through DownloadsActivity.updateLabel, and
 * any other kind animates its scale back to 1 over 90 ms.
 */
package app.ui;

import android.widget.TextView;

import ir.quadetor.app.DownloadsActivity;

public final class TextAnimator implements Runnable {
    public final int kind;
    public final TextView view;

    public TextAnimator(TextView textView, int kind) {
        this.kind = kind;
        this.view = textView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DownloadsActivity.updateLabel(this.view);
                break;
            default:
                this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(90L).start();
                break;
        }
    }
}
