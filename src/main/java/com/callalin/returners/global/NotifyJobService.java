package com.callalin.returners.global;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.util.Log;

public class NotifyJobService extends JobService {
    public static final String TAG = "returners";

    // Shows the notification described by the job extras.
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.v(TAG, "NotifyJobService.onStartJob");

        // A null bundle is only logged and still passed to Utils.notify.
        PersistableBundle extras = params.getExtras();
        if (extras == null) {
            Log.e(TAG, "NotifyJobService.onStartJob: Extras is null !");
        }

        Utils.notify( this, extras );

        // False means all work finished synchronously and the job needs no further wakeups.
        return false;
    }

    // Called when the job is stopped early; it is not rescheduled.
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.v(TAG, "NotifyJobService.onStopJob");
        return false;
    }
}
