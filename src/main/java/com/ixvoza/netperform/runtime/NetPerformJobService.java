/*
 * Receives JobScheduler start and stop callbacks and hands each one to the shared TaskRunner,
 * wrapped in a JobTask with a START or STOP marker. notifyStartJob and notifyStopJob relay the
 * parameters to every listener in the static list. Registration, removal and both notify loops
 * hold the same static lock, so the list is not changed by another thread while it is being
 * walked.
 */
package com.ixvoza.netperform.runtime;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import jobs.JobTask;

import tasks.TaskRunner;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NetPerformJobService extends JobService {

    public interface JobServiceListener
    {
        void onStartJob (final JobParameters params);
        void onStopJob(final JobParameters params);
    }


    /**
     * registerListener refuses duplicates, so a listener is called once per notification however
     * often it registers.
     */
    public static List<JobServiceListener> listeners = new ArrayList<>();
    public static final Object lock = new Object();

    public static void registerListener(final JobServiceListener listener)
    {
        synchronized (lock)
        {
            if (!listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }
    }

    public static void unregisterListener(final JobServiceListener listener)
    {
        synchronized (lock)
        {
            listeners.remove(listener);
        }
    }


    @Override
    public boolean onStartJob(final JobParameters params) {
        TaskRunner.getInstance().execute(new JobTask(this, params, JobTask.START));
        // Returning true tells JobScheduler the work continues off the main thread, so the job
        // stays active until jobFinished is called for it.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        TaskRunner.getInstance().execute(new JobTask(this, params, JobTask.STOP));
        // Returning false asks JobScheduler not to reschedule the stopped job.
        return false;
    }

    /**
     * Listeners run while the lock is held, so a listener that registers or unregisters from
     * inside this loop changes the list mid-iteration and triggers
     * ConcurrentModificationException.
     */
    public final void notifyStartJob(final JobParameters params)
    {
            synchronized (lock)
            {
                if (!listeners.isEmpty())
                {
                    for (final JobServiceListener listener : listeners)
                    {
                        listener.onStartJob(params);
                    }
                }
            }
    }

    public final void notifyStopJob(final JobParameters params)
    {
        synchronized (lock)
        {
            if (!listeners.isEmpty())
            {
                for (final JobServiceListener listener : listeners)
                {
                    listener.onStopJob(params);
                }
            }
        }
    }
}
