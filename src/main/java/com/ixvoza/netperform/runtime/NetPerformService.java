/*
 * Reports its own lifecycle callbacks to the lifecycle logger of Monitor.instance, and on destroy
 * stops that monitor and asks its MonitorService handler to quit. Each report is skipped while
 * Monitor.instance is null. Static helpers start or bind a given Service class, expose the
 * Application of the latest constructed instance, and read the carrier-binding flag that
 * NetPerformCarrierService maintains.
 */
package com.ixvoza.netperform.runtime;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import stats.SessionStats;

import com.tm.monitoring.Monitor;
import com.tm.monitoring.MonitorService;

import events.LifecycleEvent;

public class NetPerformService extends Service {

    /**
     * Set by the constructor, so it refers to the most recently created instance;
     * getApplicationFromService returns null until one exists.
     */
    public static NetPerformService instance = null;
    public static boolean carrierServiceBound = false;

    /**
     * Shared by every bind call; both callbacks do nothing, so binding here only creates the
     * target service and keeps it bound.
     */
    public static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    public NetPerformService()
    {
        instance = this;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Returning null gives binding clients no interface to call.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        reportLifecycleEvent(LifecycleEvent.Type.OnCreate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        reportLifecycleEvent(LifecycleEvent.Type.OnDestroy);
        final Monitor monitor = Monitor.instance;
        if (monitor != null) {
            // The monitor is stopped before MSG_QUIT is posted to its service handler; any
            // exception from posting is swallowed so it does not escape onDestroy.
            monitor.stop();
            final MonitorService service = monitor.service;
            if (service != null) {
                try {
                    service.handler.sendEmptyMessage(MonitorService.MSG_QUIT);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        reportLifecycleEvent(LifecycleEvent.Type.OnLowMemory);
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);

        // Counts trim requests in the session stats and logs the level as text, so a level of 15
        // is logged as "15"; each step checks Monitor.instance for null separately.
        final Monitor monitor = Monitor.instance;
        if (monitor != null) {
            final SessionStats sessionStats = monitor.sessionStats;
            if (sessionStats != null) {
                sessionStats.trimMemoryCount++;
            }
        }

        final Monitor currentMonitor = Monitor.instance;
        if (currentMonitor != null) {
            currentMonitor.lifecycleLogger.log(LifecycleEvent.Type.OnTrimMemory, Integer.toString(level));
        }
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        reportLifecycleEvent(LifecycleEvent.Type.OnTaskRemoved);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);

        reportLifecycleEvent(LifecycleEvent.Type.OnStartCommand);

        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again with a null intent; the intent is not read here.
        return START_STICKY;
    }

    public final void reportLifecycleEvent(final LifecycleEvent.Type value) {
        final Monitor monitor = Monitor.instance;
        if (monitor != null) {
            // Logged with an empty detail string, unlike onTrimMemory, which passes the level.
            monitor.lifecycleLogger.log(value, "");
        }
    }

    public static Application getApplicationFromService() {
        return instance != null ? instance.getApplication() : null;
    }

    @SuppressWarnings("unused")
    public static void start(final Context context, final Class<? extends Service> service) {
        context.startService(new Intent(context, service));
    }

    @SuppressWarnings("unused")
    public static void bind(final Context context, final Class<? extends Service> service) {
        final Intent intent = new Intent(context, service);
        context.bindService(intent, connection, Service.BIND_AUTO_CREATE);
    }

    public static boolean isCarrierServiceBound() {
        return carrierServiceBound;
    }
}
