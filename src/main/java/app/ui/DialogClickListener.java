/*
 * One click listener shared by several dialogs, with the mode choosing what owner and payload are
 * cast to. Mode 0 copies text between two EditTexts, mode 1 forwards to DownloadsActivity, and
 * mode 2 saves a download-behavior choice. Any other mode runs a callback on the chosen list item.
 */
package app.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import ir.quadetor.app.AuthActivity;
import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.MainActivity;

import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final Object owner;
    public final Object payload;

    public DialogClickListener(Object owner, Object payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object obj = this.payload;
        Object obj2 = this.owner;
        switch (this.mode) {
            case 0:
                // Copies the payload field's text into the owner field, then puts the cursor at
                // the end of the new text.
                Editable text = ((EditText) obj).getText();
                EditText target = (EditText) obj2;
                target.setText(text);
                target.setSelection(target.getText().length());
                return;
            case 1:
                DownloadsActivity.onConfirmClick((DownloadsActivity) obj2, (String) obj, dialogInterface, which);
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) obj2;
                // which indexes the payload array of option values, and the chosen value is stored
                // under "download_behavior". The write is queued before applyDownloadBehavior is
                // called.
                mainActivity.getPrefs().edit().putString("download_behavior", ((String[]) obj)[which]).apply();
                dialogInterface.dismiss();
                mainActivity.applyDownloadBehavior();
                return;
            default:
                // A null lookup result skips the action, but the dialog is still dismissed.
                MainActivity.Choice option = (MainActivity.Choice) CollectionUtils.getOrNull((List) obj2, which);
                if (option != null) {
                    ((CallbackAction) obj).transform(option);
                }
                dialogInterface.dismiss();
                return;
        }
    }
}
