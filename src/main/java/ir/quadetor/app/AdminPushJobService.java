/*
 * Runs as a scheduled job that, on a background thread, fetches the first page of the signed-in
 * user's server notifications and posts a system notification for each new unread one. Handled ids
 * are kept in a separate preferences file, so each item is considered once even if it was read,
 * cleared or hidden at the time. The poll also saves the stats from the same response into
 * Session. When the poll returns, the job reports itself finished without reschedule; onStopJob
 * interrupts the thread and asks for a reschedule.
 */
package ir.quadetor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import app.ui.AppUtils;
import app.ui.IdSetStore;
import app.ui.Session;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdminPushJobService extends JobService {

    /**
     * Kept so onStopJob can interrupt the running poll.
     */
    private Thread worker;

    @Override
    public boolean onStartJob(JobParameters params) {
        // onStartJob is called on the main thread and the poll does network I/O, so it runs on its
        // own thread.
        worker = new Thread(() -> {
            try {
                poll(this);
            } finally {
                // In finally, so the job is released even when poll throws an unchecked error;
                // false asks for no reschedule.
                jobFinished(params, false);
            }
        });
        worker.start();
        // true tells the scheduler the work goes on in the worker thread until jobFinished is
        // called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (worker != null) {
            worker.interrupt();
        }
        // true asks the scheduler to reschedule the stopped job.
        return true;
    }

    // The server's notification list stands in for a push channel; each new id is posted once.
    static void poll(Context context) {
        // Without a token nothing is fetched and the stored ids are left as they are.
        if (!Session.isLoggedIn(context)) {
            return;
        }
        try {
            // Only the first page of 20 items is read on each run.
            JSONObject body = new JSONObject().put("page", 1).put("limit", 20);
            ApiClient.ApiResult result = ApiClient.request(context, "notifications_list", "POST", body, true);
            // A result without data leaves the stored ids unchanged.
            if (result.data == null) {
                return;
            }
            JSONObject stats = result.data.optJSONObject("stats");
            if (stats != null) {
                Session.saveStats(context, stats);
            }
            JSONArray items = result.data.optJSONArray("items");
            if (items == null) {
                return;
            }
            SharedPreferences own = context.getSharedPreferences("bankmovie_admin_push", Context.MODE_PRIVATE);
            // The first run is detected by the key being absent rather than by an empty list, so
            // after one save an empty list no longer counts as a first run.
            boolean firstRun = !own.contains("posted_ids");
            LinkedHashSet<Long> posted = new LinkedHashSet<>();
            JSONArray stored = new JSONArray(own.getString("posted_ids", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                posted.add(stored.getLong(i));
            }
            // Ids at or below this value count as cleared and are skipped.
            long clearedThrough = context.getSharedPreferences("bankmovie_notification_dismissals", Context.MODE_PRIVATE).getLong("clear_remote_through", 0L);
            LinkedHashSet<Long> hidden = IdSetStore.load(context, "remote_ids");
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With notifications disabled, ids are still recorded as handled, so enabling
            // notifications later does not replay them.
            boolean enabled = manager.areNotificationsEnabled();
            // Channels exist only from API 26; creating a channel that already exists does not
            // reset settings the user changed.
            if (enabled && Build.VERSION.SDK_INT >= 26) {
                NotificationChannel channel = AppUtils.createAdminPushChannel();
                AppUtils.setAdminChannelDescription(channel);
                AppUtils.enableChannelVibration(channel);
                manager.createNotificationChannel(channel);
            }
            int shown = 0;
            // Items come newest first; on the first run only the 3 newest are posted.
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                long id = item == null ? 0 : item.optLong("id");
                // Missing items, non-positive ids and ids already handled are skipped and do not
                // count toward the first-run limit.
                if (id <= 0 || posted.contains(id)) {
                    continue;
                }
                // Recorded before the filters, so items that are read, cleared, hidden or over the
                // limit are never posted on a later run either.
                posted.add(id);
                // Example first run with 5 unread items: the first 3 are posted, and the other 2
                // are recorded and dropped.
                if (!enabled || item.optBoolean("is_read") || id <= clearedThrough || hidden.contains(id) || (firstRun && shown >= 3)) {
                    continue;
                }
                // The tag carries the item id, so each item gets its own notification and a repeat
                // notify with the same tag replaces it.
                manager.notify("admin-push:" + id, 0, build(context, item));
                shown++;
            }
            java.util.List<Long> keep = new java.util.ArrayList<>(posted);
            // Keeps the last 500 ids in insertion order; older ids are dropped and could be posted
            // again if the server still returned them.
            keep = keep.subList(Math.max(0, keep.size() - 500), keep.size());
            own.edit().putString("posted_ids", new JSONArray(keep).toString()).apply();
        } catch (Exception e) {
            // A failed poll is tried again at the next run.
        }
    }

    private static Notification build(Context context, JSONObject item) {
        Intent open;
        // A screen of "downloads" opens DownloadsActivity; any other value opens MainActivity on
        // its notifications screen.
        if ("downloads".equals(item.optString("screen"))) {
            open = new Intent(context, DownloadsActivity.class);
        } else {
            open = new Intent(context, MainActivity.class).putExtra("open_screen", "notifications");
        }
        // CLEAR_TASK with NEW_TASK starts the target as the only activity of a fresh task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The item id as request code keeps each item's PendingIntent apart, and UPDATE_CURRENT
        // refreshes the extras of a matching one; ids beyond the int range are truncated by the
        // cast.
        PendingIntent tap = PendingIntent.getActivity(context, (int) item.optLong("id"), open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 26 the builder is tied to the admin push channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "bankmovie_admin_push") : new Notification.Builder(context);
        // Auto-cancel removes the notification when it is tapped, and the big-text style shows the
        // full message when expanded.
        return builder.setSmallIcon(R.drawable.ic_notifications)
                .setContentTitle(item.optString("title"))
                .setContentText(item.optString("message"))
                .setStyle(new Notification.BigTextStyle().bigText(item.optString("message")))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
    }
}
