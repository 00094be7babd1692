/*
 * Button actions for download dialogs in MainActivity. The constructors are told apart only by
 * parameter order, and the one chosen fixes kind. Kind 0 saves the download and opens
 * DownloadsActivity. Kind 1 stores the two JSON objects on the activity and opens the system
 * folder picker. Kind 2 resets the download location and starts the download. Each path reads the
 * dialog from dialogHolder, which must be filled by then, and dismisses it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;

import ir.quadetor.app.DownloadsActivity;
import ir.quadetor.app.MainActivity;

import org.json.JSONObject;

public final class DialogTask implements Producer {
    public final int kind;
    public final MainActivity activity;
    public final JSONObject primary;
    public final JSONObject secondary;
    public final ValueHolder dialogHolder;

    /**
     * The order activity, JSON, JSON, holder selects kind 1; the other two constructors take the
     * same four types in a different order.
     */
    public DialogTask(MainActivity mainActivity, JSONObject primary, JSONObject secondary, ValueHolder valueHolder) {
        this.kind = 1;
        this.activity = mainActivity;
        this.primary = primary;
        this.secondary = secondary;
        this.dialogHolder = valueHolder;
    }

    public DialogTask(MainActivity mainActivity, ValueHolder valueHolder, JSONObject primary, JSONObject secondary) {
        this.kind = 2;
        this.activity = mainActivity;
        this.dialogHolder = valueHolder;
        this.primary = primary;
        this.secondary = secondary;
    }

    public DialogTask(ValueHolder valueHolder, MainActivity mainActivity, JSONObject primary, JSONObject secondary) {
        this.kind = 0;
        this.dialogHolder = valueHolder;
        this.activity = mainActivity;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public Object compute() {
        Object result;
        switch (this.kind) {
            case 0: {
                Object downloadDialog = this.dialogHolder.value;
                if (downloadDialog == null) {
                    // Unlike the other kinds, nothing has been changed yet when this throws.
                    Intrinsics.throwUninitializedPropertyAccessException("downloadDialog");
                    throw null;
                }
                ((AlertDialog) downloadDialog).dismiss();
                this.activity.saveDownload(this.primary, this.secondary);
                this.activity.startActivity(new Intent(this.activity, DownloadsActivity.class));
                result = EmptyResult.instance;
                break;
            }
            case 1: {
                // Both objects are kept as strings on the activity before the picker starts,
                // because startActivityForResult returns at once and the result arrives later
                // through the activity, not here.
                this.activity.pendingPrimary = this.primary.toString();
                this.activity.pendingSecondary = this.secondary.toString();
                Object dialog = this.dialogHolder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // 67 combines the read, write and persistable URI grant flags (1, 2 and 64).
                intent.addFlags(67);
                // folderRequestCode lets the activity tell this result apart from its other
                // requests.
                this.activity.startActivityForResult(intent, this.activity.folderRequestCode);
                result = EmptyResult.instance;
                break;
            }
            default: {
                DownloadLocation.reset(this.activity);
                Object dialog = this.dialogHolder.value;
                if (dialog == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dialog");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                this.activity.beginDownload(this.primary, this.secondary, true);
                result = EmptyResult.instance;
                break;
            }
        }
        return result;
    }
}
