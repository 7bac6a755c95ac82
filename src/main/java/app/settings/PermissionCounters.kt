/*
 * Holds one integer counter per permission as properties of a single preference-store object, each
 * delegated to intPreference under that permission's preferenceKey.
 */
package app.settings

import analytics.EventType
import app.helpers.PermissionChecker.Permission

object PermissionCounters : PreferenceStore() {
    var batteryCounter by intPreference(Permission.BATTERY.preferenceKey)
    var coarseLocationCounter by intPreference(Permission.COARSE_LOCATION.preferenceKey)
    var fineLocationCounter by intPreference(Permission.FINE_LOCATION.preferenceKey)
    var notificationsCounter by intPreference(Permission.NOTIFICATIONS.preferenceKey)
    var readPhoneStateCounter by intPreference(Permission.READ_PHONE_STATE.preferenceKey)
    var trafficAndUsageCounter by intPreference(Permission.TRAFFIC_AND_USAGE.preferenceKey)
    var exactAlarmCounter by intPreference(Permission.EXACT_ALARM.preferenceKey)
    /**
     * Unlike the others, this one is read-only here and keyed by the lowercased WIDGET event-type
     * name instead of a permission key.
     */
    val widgetsCounter by intPreference(EventType.WIDGET.name.lowercase())
}
