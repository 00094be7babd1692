/*
 * Handles the two choices of a download-location dialog for one media item and a list of items.
 * Mode 0 stores the media and the items as JSON strings on the activity, closes the dialog and
 * opens the system folder picker under the activity's folderRequestCode. Mode 1 calls
 * DownloadLocation.reset, closes the dialog and starts the download at once. Both read the dialog
 * from dialogRef, so it must hold the shown AlertDialog before compute runs.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;

import ir.quadetor.app.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FolderPickTask implements Producer {
    public final int mode;
    public final MainActivity activity;
    public final JSONObject media;
    public final ValueHolder dialogRef;
    public final ArrayList items;

    /**
     * The two constructors differ only in the order of media and dialogRef, and that order alone
     * chooses the mode; this one sets mode 0.
     */
    public FolderPickTask(MainActivity activity, JSONObject media, ValueHolder dialogRef, ArrayList items) {
        this.mode = 0;
        this.activity = activity;
        this.media = media;
        this.dialogRef = dialogRef;
        this.items = items;
    }

    /**
     * dialogRef before media selects mode 1.
     */
    public FolderPickTask(MainActivity activity, ValueHolder dialogRef, JSONObject media, ArrayList items) {
        this.mode = 1;
        this.activity = activity;
        this.dialogRef = dialogRef;
        this.media = media;
        this.items = items;
    }

    @Override
    public final Object compute() {
        try {
            switch (this.mode) {
                case 0:
                    this.activity.pendingDownloadMedia = this.media.toString();
                    JSONArray array = new JSONArray();
                    // Every element must be a JSONObject; each is written to text and parsed back
                    // into the array, and the whole array is stored as one string.
                    for (JSONObject item : (ArrayList<JSONObject>) this.items) {
                        array.put(new JSONObject(item.toString()));
                    }
                    this.activity.pendingDownloadItems = array.toString();
                    Object dialogObj = this.dialogRef.value;
                    ((AlertDialog) dialogObj).dismiss();
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    // The persistable, read and write grant flags are OR-ed together so the chosen
                    // folder tree can be kept and written to.
                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    this.activity.startActivityForResult(intent, this.activity.folderRequestCode);
                    return EmptyResult.instance;
                default:
                    DownloadLocation.reset(this.activity);
                    Object dialogObjPlay = this.dialogRef.value;
                    ((AlertDialog) dialogObjPlay).dismiss();
                    // Unlike mode 0, this passes the original list object, not a string copy.
                    this.activity.startDownload(this.media, this.items, true);
                    return EmptyResult.instance;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
