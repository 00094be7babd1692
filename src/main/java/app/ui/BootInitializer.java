package app.ui;

import android.content.Context;
import android.os.Build;

import ir.quadetor.app.InternalDownloadService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After a boot or an app update: interrupted downloads go back to the queue.
 */
public final class BootInitializer {

    public static void initialize(Context context) {
        // Every stored record passes through this transformer. Records that were running are reset
        // to queued with speed 0.
        boolean queued = DownloadRecords.updateAll(context, (Transformer<JSONObject, Boolean>) record -> {
            if (record.optInt("state") == DownloadRecords.RUNNING) {
                try {
                    record.put("state", DownloadRecords.QUEUED).put("speed", 0);
                } catch (JSONException e) {
                    // put needs a checked exception handled, and a lambda cannot throw one, so it
                    // is wrapped as unchecked.
                    throw new IllegalStateException(e);
                }
            }
            // The state is read after the reset, so a record that was running also counts as
            // queued.
            return record.optInt("state") == DownloadRecords.QUEUED;
        });
        // From API 35 a data-sync service may not start from BOOT_COMPLETED: the queue waits for the
        // next app start or refresh.
        if (queued && Build.VERSION.SDK_INT < 35) {
            InternalDownloadService.send(context, InternalDownloadService.ACTION_START, 0);
        }
    }
}
