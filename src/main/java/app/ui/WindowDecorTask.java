package app.ui;

import android.app.Activity;
import android.view.Window;

import java.util.Iterator;
import java.util.Map;

public final class WindowDecorTask implements Runnable {
    @Override
    public final void run() {
        if (DecorInstaller.isEnabled()) {
            Map<Activity, Boolean> installed = DecorInstaller.installed;
            Iterable installedActivities;
            synchronized (installed) {
                // The key set is copied while holding the map's monitor so the loop below runs
                // without the lock and cannot hit a concurrent modification if the map changes
                // mid-pass.
                installedActivities = CollectionUtils.toList(installed.keySet());
            }
            Iterator iterator = installedActivities.iterator();

            while(iterator.hasNext()) {
                Activity activity = (Activity)iterator.next();
                Object lock = DecorInstaller.lock;

                // A failure on one activity is swallowed so the remaining activities still get
                // their decor applied.
                try {
                    Window window = activity.getWindow();
                    DecorInstaller.applyTo(activity, window != null ? window.getDecorView() : null);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
