/*
 * Calls ProfileInstaller.writeProfile away from the calling thread: mode 0 builds a one-thread
 * pool and submits a mode-1 copy of the task, and that copy does the write.
 */
package app.ui;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallTask implements Runnable {
    public final int mode;
    public final Context appContext;

    public ProfileInstallTask(Context context, int i) {
        this.mode = i;
        this.appContext = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Core size 0 with a zero keep-alive lets the single worker thread end once the
                // queue is empty.
                new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new ProfileInstallTask(this.appContext, 1));
                return;
            default:
                androidx.profileinstaller.ProfileInstaller.writeProfile(this.appContext);
                return;
        }
    }
}
