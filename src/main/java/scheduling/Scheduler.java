package scheduling;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.ixvoza.netperform.runtime.NetPerformJobService;

/**
 * Schedules NetPerformJobService through the system's JobScheduler.
 */
public final class Scheduler {
    private final Context context;

    public Scheduler(final Context context) {
        this.context = context;
    }

    /**
     * Job jobId runs NetPerformJobService once, delayMs from now at the earliest; it replaces a
     * pending job of the same id.
     */
    public void schedule(final int jobId, final long delayMs) {
        final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, NetPerformJobService.class))
                .setMinimumLatency(delayMs)
                .build());
    }
}
