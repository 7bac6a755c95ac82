package app.settings

import analytics.EventType
import app.helpers.PermissionChecker.Permission

/**
 * Each counter is an int preference stored under its permission's own key. Renaming a
 * preferenceKey therefore starts that counter from the stored default.
 */
object PermissionCounters : PreferenceStore() {
    val permissionCounterBattery by intPreference(Permission.BATTERY.preferenceKey)
    val permissionCounterCoarseLocation by intPreference(Permission.COARSE_LOCATION.preferenceKey)
    val permissionCounterFineLocation by intPreference(Permission.FINE_LOCATION.preferenceKey)
    val permissionCounterNotifications by intPreference(Permission.NOTIFICATIONS.preferenceKey)
    val permissionCounterPhone by intPreference(Permission.READ_PHONE_STATE.preferenceKey)
    val permissionCounterUsage by intPreference(Permission.TRAFFIC_AND_USAGE.preferenceKey)
    val permissionCounterExactAlarm by intPreference(Permission.EXACT_ALARM.preferenceKey)
    /**
     * This key is the lowercased WIDGET event name, so it follows EventType rather than a
     * permission key.
     */
    val widgetsCounter by intPreference(EventType.WIDGET.name.lowercase())
}
