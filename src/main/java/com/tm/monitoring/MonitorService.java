package com.tm.monitoring;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The monitor's own thread and its handler. Message MSG_QUIT (18) ends the thread and detaches it
 * from the monitor, so that the next Initializer.initialize starts a new one.
 */
public final class MonitorService {
    public static final int MSG_QUIT = 18;

    private final HandlerThread thread = new HandlerThread("NetPerformMonitor");
    public final Handler handler;

    public MonitorService() {
        thread.start();
        handler = new Handler(thread.getLooper(), message -> {
            if (message.what != MSG_QUIT) {
                return false;
            }
            final Monitor monitor = Monitor.instance;
            if (monitor != null && monitor.service == this) {
                monitor.service = null;
            }
            thread.quitSafely();
            return true;
        });
    }
}
