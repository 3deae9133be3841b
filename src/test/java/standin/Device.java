package standin;

import android.app.ActivityManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.callalin.returners.global.NotifyJobService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: what a device has that Robolectric doesn't.
 */
public class Device {

    /** The store app is installed: its billing service answers the bind. */
    public static void installStoreApp(Application app) {
        // Robolectric hands this binder only to a bind with a matching intent, so the action and
        // package must be those the billing code binds with.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", "StandIn"),
                Robolectric.setupService(StandInBillingService.class).onBind(intent));
    }

    /** The activity is on top of the running task, as a device reports it. */
    public static void setTopActivity(Context context, Class<?> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, activity);
        // Replaces the whole task list with this single task.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** JobScheduler runs the scheduled NotifyJobService jobs now; returns how many ran. */
    public static int runPendingJobs(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        int ran = 0;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Cancelled first so a later call won't run it again. A job scheduled while one runs
            // waits for the next call.
            scheduler.cancel(job.getId());
            // JobParameters has no public constructor. Reflection builds one and sets its extras
            // so the service reads the job's extras.
            JobParameters parameters = ReflectionHelpers.callConstructor(JobParameters.class);
            ReflectionHelpers.setField(parameters, "extras", job.getExtras());
            // Each job gets a fresh service instance.
            Robolectric.buildService(NotifyJobService.class).create().get().onStartJob(parameters);
            ran++;
        }
        return ran;
    }
}
