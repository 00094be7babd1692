/*
 * Static one-line wrappers around Android 8.0 (API 26) platform calls, so callers must guard them
 * by SDK version. They build picture-in-picture parameters and enter picture-in-picture on the
 * player. They create and configure the download and admin notification channels, relax a job's
 * battery constraint and turn off the default focus highlight on views. Each method forwards
 * straight to the platform call with no checks, and two have empty bodies.
 */
package app.ui;

import android.app.NotificationChannel;
import android.app.PictureInPictureParams;
import android.app.job.JobInfo;
import android.view.View;

import ir.quadetor.app.PlayerActivity;

public final class AppUtils {
    public static PictureInPictureParams.Builder createPictureInPictureParamsBuilder() {
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        return builder;
    }

    public static void setDownloadChannelDescription(NotificationChannel channel) {
        channel.setDescription("وضعیت دانلود فیلم و سریال");
    }

    public static void clearRequiresBatteryNotLow(JobInfo.Builder builder) {
        // Passing false removes the battery-not-low constraint, so the job may run even when the
        // battery is low.
        builder.setRequiresBatteryNotLow(false);
    }

    public static NotificationChannel createAdminPushChannel() {
        // Importance 4 is NotificationManager.IMPORTANCE_HIGH, so messages on this channel can
        // make noise and show as heads-up notifications.
        return new NotificationChannel("bankmovie_admin_push", "پیام‌های مدیریت ویدیو نمونه", 4);
    }

    public static void noOpTwo() {
    }

    public static void setAdminChannelDescription(NotificationChannel channel) {
        channel.setDescription("اطلاعیه‌ها و پیام‌هایی که از پنل مدیریت ارسال می‌شوند");
    }

    public static void disableDefaultFocusHighlight(ScrollRowView view) {
        view.setDefaultFocusHighlightEnabled(false);
    }

    public static void noOpOne() {
    }

    public static void enableChannelVibration(NotificationChannel channel) {
        // Sound and vibration settings are fixed once the channel is registered with
        // NotificationManager, so this and clearChannelSound must run before registration.
        channel.enableVibration(true);
    }

    public static void clearChannelSound(NotificationChannel channel) {
        // Passing null for both the sound URI and the audio attributes makes the channel silent.
        channel.setSound(null, null);
    }

    public static NotificationChannel createDownloadsChannel() {
        // Importance 2 is NotificationManager.IMPORTANCE_LOW: notifications appear without sound
        // and without heads-up display.
        return new NotificationChannel("bankmovie_downloads", "دانلودهای ویدیو نمونه", 2);
    }

    public static void disableDefaultFocusHighlight(FlingLimitScrollView view) {
        view.setDefaultFocusHighlightEnabled(false);
    }

    public static void enterPictureInPicture(PlayerActivity activity, PictureInPictureParams params) {
        activity.enterPictureInPictureMode(params);
    }

    public static void disableDefaultFocusHighlight(View view) {
        view.setDefaultFocusHighlightEnabled(false);
    }
}
