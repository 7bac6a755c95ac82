package jobs;

import android.app.job.JobParameters;

import com.ixvoza.netperform.runtime.NetPerformJobService;

/**
 * One start (mode START) or stop (mode STOP) of a NetPerformJobService job, told to its listeners.
 * A started job is finished once they have run, without rescheduling.
 */
public final class JobTask implements Runnable {
    public static final int START = 0;
    public static final int STOP = 1;

    private final NetPerformJobService service;
    private final JobParameters params;
    private final int mode;

    public JobTask(final NetPerformJobService service, final JobParameters params, final int mode) {
        this.service = service;
        this.params = params;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == START) {
            service.notifyStartJob(params);
            service.jobFinished(params, false);
        } else {
            service.notifyStopJob(params);
        }
    }
}
