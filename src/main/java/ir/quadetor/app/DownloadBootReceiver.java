/*
 * Reacts to boot, locked boot or an update of this package by scheduling the periodic and one-shot
 * push jobs, then running BootInitializer. Any other broadcast is ignored.
 */
package ir.quadetor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import app.ui.BootInitializer;
import app.ui.Intrinsics;
import app.ui.ListUtils;
import app.ui.PushJobScheduler;

public final class DownloadBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        String action = intent != null ? intent.getAction() : null;
        // A null intent or action becomes an empty string, which matches none of the listed
        // actions, so the receiver returns.
        if (action == null) action = "";
        List allowedActions = ListUtils.listOf(
                new String[]{"android.intent.action.BOOT_COMPLETED", "android.intent.action.MY_PACKAGE_REPLACED", "android.intent.action.LOCKED_BOOT_COMPLETED"});
        if (!allowedActions.contains(action)) return;
        PushJobScheduler.schedulePeriodic(context);
        PushJobScheduler.scheduleOneShot(context);
        // Both jobs are already scheduled at this point, and a failure in initialization is
        // swallowed without undoing them.
        try {
            BootInitializer.initialize(context);
        } catch (Throwable ignored) {
        }
    }
}
