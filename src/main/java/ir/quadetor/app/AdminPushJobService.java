package ir.quadetor.app;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class AdminPushJobService extends JobService {
    // Read only to touch the class; its value means nothing.
    public static int initMarker;

    @Override
    public boolean onStartJob(JobParameters params) {
        throw new UnsupportedOperationException("S11");
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
