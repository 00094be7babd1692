/*
 * Routes clicks from several Downloads screen controls to DownloadsActivity's static handlers,
 * picked by the mode fixed at construction. One listener class then serves each control. Modes 0
 * to 4 each map to one handler. Any other value, including a negative one, goes to the settings
 * handler.
 */
package app.ui;

import android.view.View;

import ir.quadetor.app.DownloadsActivity;

public final class DownloadsClickListener implements View.OnClickListener {
    public final int mode;

    public final DownloadsActivity activity;

    public DownloadsClickListener(DownloadsActivity downloadsActivity, int i) {
        this.mode = i;
        this.activity = downloadsActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode){
        case 0:
            DownloadsActivity.onBackClick(this.activity, view);
            break;
        case 1:
            DownloadsActivity.onRefreshClick(this.activity, view);
            break;
        case 2:
            DownloadsActivity.onClearClick(this.activity, view);
            break;
        case 3:
            DownloadsActivity.onSortClick(this.activity, view);
            break;
        case 4:
            DownloadsActivity.onFilterClick(this.activity, view);
            break;
        default:
            DownloadsActivity.onSettingsClick(this.activity, view);
            break;
        }
    }
}
