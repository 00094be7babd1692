/*
 * Schedules the same push job service through JobScheduler in two ways: a persisted periodic job,
 * and a one-shot job that runs soon after the call. Both need any network and use separate fixed
 * ids, so neither replaces the other.
 */
package app.ui

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import ir.quadetor.app.AdminPushJobService

object PushJobScheduler {
    @JvmStatic
    fun schedulePeriodic(context: Context) {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Scheduling again with this id replaces the pending job. The 900000 ms interval is a
        // 15-minute period, and setPersisted keeps the job across reboots.
        val builder = JobInfo.Builder(
            21421,
            ComponentName(context, AdminPushJobService::class.java)
        )
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setPeriodic(900000L)
        if (Build.VERSION.SDK_INT >= 26) { AppUtils.clearRequiresBatteryNotLow(builder) }
        scheduler.schedule(builder.build())
    }

    @JvmStatic
    fun scheduleOneShot(context: Context) {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // Cancels any pending one-shot before scheduling, so it runs between 1 and 5 seconds after
        // the latest call.
        scheduler.cancel(21422)
        scheduler.schedule(
            JobInfo.Builder(
                21422,
                ComponentName(context, AdminPushJobService::class.java)
            )
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(1000L)
                .setOverrideDeadline(5000L)
                .build()
        )
    }
}
