/*
 * Handles a click in a remote notice dialog. Every mode records the notice id under
 * remote_notice_seen_id in the activity's preferences and dismisses the AlertDialog held in the
 * ValueHolder. Mode 0 stops there, and any other mode then opens the activity's noticeLink
 * externally.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import ir.quadetor.app.MainActivity;

public final class NoticeDismissListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String noticeId;
    /**
     * Its value must hold the AlertDialog by the time of the click, because onClick casts it
     * directly.
     */
    public final ValueHolder holder;

    public NoticeDismissListener(MainActivity mainActivity, String str, ValueHolder valueHolder, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.noticeId = str;
        this.holder = valueHolder;
    }

    @Override
    public final void onClick(View v) {
        ValueHolder valueHolder = this.holder;
        String str = this.noticeId;
        MainActivity mainActivity = this.activity;

        switch (this.mode) {
            case 0: {
                mainActivity.getPrefs().edit().putString("remote_notice_seen_id", str).apply();
                Object dialog = valueHolder.value;
                ((AlertDialog) dialog).dismiss();
                return;
            }
            default: {
                // The id is saved before the dialog closes, so the notice counts as seen whether
                // or not the link is opened.
                mainActivity.getPrefs().edit().putString("remote_notice_seen_id", str).apply();
                String link = mainActivity.noticeLink;
                Object dialog = valueHolder.value;
                ((AlertDialog) dialog).dismiss();
                // Only web links are opened
                if (StringExtensions.startsWith(link, "http", true)) {
                    mainActivity.openExternalUrl(link, null);
                }
                return;
            }
        }
    }
}
