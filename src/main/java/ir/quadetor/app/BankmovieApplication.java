/*
 * Registers the application as its own activity lifecycle listener, so that Localizer.applyLocale
 * runs on every activity when it is created and again each time it resumes. The other callbacks
 * only check their arguments for null.
 */
package ir.quadetor.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ui.Intrinsics;
import app.ui.Localizer;

public final class BankmovieApplication extends Application implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onCreate() {
        super.onCreate();
        // Registering in onCreate, before any activity exists, means the first activity's creation
        // is already observed.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Localizer.applyLocale(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Reapplying on every resume, not only at creation, means an activity that comes back to
        // the foreground gets the locale applied again.
        Localizer.applyLocale(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(outState, "outState");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
    }
}
