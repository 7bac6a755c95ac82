/*
 * Gives static int and string access to one private SharedPreferences file, and looks that file up
 * again on every call through the monitor's context.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.tm.monitoring.Monitor;

/**
 * The NetPerform settings file ("netperform") of the monitor's context. Needs Monitor.instance.
 */
public final class Preferences {
    private Preferences() {
    }

    private static SharedPreferences preferences() {
        return Monitor.instance.context.getSharedPreferences("netperform", Context.MODE_PRIVATE);
    }

    public static int getInt(final String key, final int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public static void putInt(final String key, final int value) {
        // apply updates the in-memory values at once and writes them to disk in the background, so
        // a read right after it already sees the new value.
        preferences().edit().putInt(key, value).apply();
    }

    public static void putString(final String key, final String value) {
        preferences().edit().putString(key, value).apply();
    }
}
