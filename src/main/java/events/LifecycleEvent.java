package events;

/**
 * The lifecycle events that the NetPerform components log to the monitor.
 */
public final class LifecycleEvent {
    public enum Type {
        OnCreate,
        OnDestroy,
        OnLowMemory,
        OnTrimMemory,
        OnTaskRemoved,
        OnStartCommand,
        OnStartFromRebootIntent
    }

    private LifecycleEvent() {
    }
}
