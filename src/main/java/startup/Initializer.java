package startup;

import com.tm.monitoring.Monitor;
import com.tm.monitoring.MonitorService;

import scheduling.Scheduler;

import stats.SessionStats;

public final class Initializer {
    private Initializer() {
    }

    /**
     * Gives the monitor what it lacks: a scheduler, a running service thread and the statistics of
     * a new session. Needs Monitor.instance.
     */
    public static void initialize() {
        final Monitor monitor = Monitor.instance;
        if (monitor.scheduler == null) {
            monitor.scheduler = new Scheduler(monitor.context);
        }
        if (monitor.service == null) {
            monitor.service = new MonitorService();
        }
        if (monitor.sessionStats == null) {
            monitor.sessionStats = new SessionStats();
        }
    }
}
