/*
 * Holds the listener SeriesEventRunnable reaches, plus a Handler bound to the constructing
 * thread's Looper.
 */
package app.chart;

import android.os.Handler;

public final class EventDispatcher {

    public final Handler handler;
    public final Listener listener;

    public interface Listener {
    }

    public EventDispatcher(Listener listener) {
        this.handler = new Handler();
        this.listener = listener;
    }
}
