/*
 * On a reboot broadcast, logs the restart, runs the shared initializer, on Android O and later
 * calls the monitor scheduler's schedule with its fixed arguments, then increments the stored
 * reboot count. All steps share one try block, so an exception skips the remaining steps and is
 * passed to Monitor.logException.
 */
package com.ixvoza.netperform.runtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tm.monitoring.Monitor;

import events.LifecycleEvent;

import preferences.Preferences;

import startup.Initializer;

import scheduling.Scheduler;

public class RebootIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            Monitor.instance.lifecycleLogger.log(LifecycleEvent.Type.OnStartFromRebootIntent, "");

            Initializer.initialize();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Scheduler scheduler = Monitor.instance.scheduler;
                if(scheduler != null) {
                    scheduler.schedule(26031989, 40000L);
                }
            }

            // A missing key reads as 0, so the first reboot stores 1 and a stored 3 becomes 4.
            final int numberOfReboots = Preferences.getInt("reboot.number", 0);
            Preferences.putInt("reboot.number", numberOfReboots + 1);
        } catch (Exception e) {
            Monitor.logException(e);
        }
    }
}
