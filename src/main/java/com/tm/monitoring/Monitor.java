package com.tm.monitoring;

import android.content.Context;
import android.util.Log;

import events.LifecycleEvent;

import scheduling.Scheduler;

import stats.SessionStats;

/**
 * The NetPerform monitor of this process. The app creates it at its start; Initializer.initialize
 * then gives it a scheduler, its service thread and the statistics of a session.
 */
public final class Monitor {
    private static final String TAG = "NetPerform";

    /**
     * The monitor of this process; null until the app has created it.
     */
    public static Monitor instance;

    public final Context context;
    public final LifecycleLogger lifecycleLogger = new LifecycleLogger();
    public Scheduler scheduler;
    public MonitorService service;
    public SessionStats sessionStats;

    public Monitor(final Context context) {
        this.context = context.getApplicationContext();
        instance = this;
    }

    /**
     * Ends the session: its statistics are logged and dropped, and the next
     * Initializer.initialize starts a new one.
     */
    public void stop() {
        if (sessionStats != null) {
            Log.i(TAG, "Session stopped, trim memory count " + sessionStats.trimMemoryCount);
        }
        sessionStats = null;
    }

    public static void logException(final Exception e) {
        Log.e(TAG, "NetPerform failure", e);
    }

    /**
     * Writes the lifecycle events of the NetPerform components to the log.
     */
    public static final class LifecycleLogger {
        public void log(final LifecycleEvent.Type type, final String detail) {
            Log.i(TAG, detail.isEmpty() ? type.name() : type.name() + " " + detail);
        }
    }
}
