/*
 * Checks the app's runtime permissions and special access grants through Android system services,
 * and keeps per-permission grant counters in PermissionCounters. The Permission enum wraps each
 * check with helpers that build preference keys, request codes and analytics event names. The
 * object-level functions work out which notification and location permissions are still missing
 * and whether the app may proceed. Every check reads the application instance from CocoApp rather
 * than taking a Context.
 */
package app.helpers

import android.Manifest
import android.app.AlarmManager
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.os.Process
import androidx.core.content.ContextCompat
import app.settings.PermissionCounters
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import java.util.Locale

object PermissionChecker {

    enum class Permission {
        ACCESS_WIFI_STATE,
        COARSE_LOCATION,
        BATTERY,
        FINE_LOCATION,
        NOTIFICATIONS,
        READ_PHONE_STATE,
        EXACT_ALARM,
        TRAFFIC_AND_USAGE;

        /**
         * Reads the live grant state on each call, e.g. NOTIFICATIONS_DENIED or
         * COARSE_LOCATION_GRANTED.
         */
        fun getName(): String {
            return "${this.name}${if (isPermissionGranted(this)) "_GRANTED" else "_DENIED"}"
        }

        /**
         * E.g. TRAFFIC_AND_USAGE gives permission.counter.traffic_and_usage.
         */
        val preferenceKey: String get() {
            val permissionName = this.name.lowercase(Locale.ROOT)
            return "permission.counter.$permissionName"
        }

        /**
         * Writes the ordinal four times as digits: FINE_LOCATION (ordinal 3) gives 3333, while
         * ACCESS_WIFI_STATE (ordinal 0) gives 0. Reordering the entries changes every code.
         */
        val requestCode: Int get() {
            return "$ordinal$ordinal$ordinal$ordinal".toInt()
        }

        /**
         * BATTERY and TRAFFIC_AND_USAGE yield an empty string; isPermissionGranted checks those
         * through PowerManager and AppOpsManager, so this value is never passed to ContextCompat
         * for them.
         */
        fun toAndroidId(): String {
            return when (this) {
                ACCESS_WIFI_STATE -> Manifest.permission.ACCESS_WIFI_STATE
                COARSE_LOCATION -> Manifest.permission.ACCESS_COARSE_LOCATION
                FINE_LOCATION -> Manifest.permission.ACCESS_FINE_LOCATION
                NOTIFICATIONS -> Manifest.permission.POST_NOTIFICATIONS
                READ_PHONE_STATE -> Manifest.permission.READ_PHONE_STATE
                EXACT_ALARM -> Manifest.permission.SCHEDULE_EXACT_ALARM
                else -> ""
            }
        }

        /**
         * Each call that finds the permission granted adds 1 to its counter, so two calls on a
         * granted permission add 2. ACCESS_WIFI_STATE has no counter and only returns its state.
         */
        fun isGranted(): Boolean {
            val permissionStatus = if(isPermissionGranted(this)) 1 else 0
            when (this) {
                COARSE_LOCATION -> PermissionCounters.coarseLocationCounter += permissionStatus
                FINE_LOCATION -> PermissionCounters.fineLocationCounter += permissionStatus
                NOTIFICATIONS -> PermissionCounters.notificationsCounter += permissionStatus
                READ_PHONE_STATE -> PermissionCounters.readPhoneStateCounter += permissionStatus
                BATTERY -> PermissionCounters.batteryCounter += permissionStatus
                TRAFFIC_AND_USAGE -> PermissionCounters.trafficAndUsageCounter += permissionStatus
                EXACT_ALARM -> PermissionCounters.exactAlarmCounter += permissionStatus
                else -> {

                }
            }

            return permissionStatus == 1
        }

        /**
         * Returns the counter that isGranted raises; ACCESS_WIFI_STATE always reports 0.
         */
        fun numGrants(): Int {
            return when (this) {
                COARSE_LOCATION -> PermissionCounters.coarseLocationCounter
                FINE_LOCATION -> PermissionCounters.fineLocationCounter
                NOTIFICATIONS -> PermissionCounters.notificationsCounter
                READ_PHONE_STATE -> PermissionCounters.readPhoneStateCounter
                BATTERY -> PermissionCounters.batteryCounter
                TRAFFIC_AND_USAGE -> PermissionCounters.trafficAndUsageCounter
                EXACT_ALARM -> PermissionCounters.exactAlarmCounter
                else -> 0
            }
        }

        /**
         * With mayGrant the name includes the live state, e.g. TRE_PERMISSION_BATTERY_GRANTED;
         * otherwise it is just TRE_PERMISSION_BATTERY.
         */
        fun getFirebaseEventName(mayGrant: Boolean = false): String {
            return if (mayGrant)
                    "TRE_PERMISSION_${getName()}"
                else "TRE_PERMISSION_${this.name}"
        }
    }

    /** Helper function that returns the given permission status. **/
    fun isPermissionGranted(permission: Permission): Boolean {
        return when(permission) {
            // Counts as granted when the app is exempt from battery optimizations.
            Permission.BATTERY -> {
                val powerManager = CocoApp.getInstance().getSystemService(Context.POWER_SERVICE) as PowerManager
                powerManager.isIgnoringBatteryOptimizations(CocoApp.getInstance().packageName)
            }
            Permission.NOTIFICATIONS -> {
                // Notifications are a runtime permission only from API 33, so older versions
                // report true.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    ContextCompat.checkSelfPermission(CocoApp.getInstance(), permission.toAndroidId()) == PackageManager.PERMISSION_GRANTED
                else true
            }
            Permission.EXACT_ALARM -> {
                val alarmManager = CocoApp.getInstance().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // canScheduleExactAlarms exists from API 31; earlier versions report true.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    alarmManager.canScheduleExactAlarms()
                else true
            }
            Permission.TRAFFIC_AND_USAGE -> {
                val appOpsManager = CocoApp.getInstance().getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                // Usage access is an app op rather than a runtime permission. Up to API 29 it is
                // read directly; later versions go through AppOpsCompat.
                val mode: Int = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    appOpsManager.checkOpNoThrow(
                        AppOpsManager.OPSTR_GET_USAGE_STATS,
                        Process.myUid(), CocoApp.getInstance().packageName
                    )
                } else {
                    AppOpsCompat.checkOpNoThrow(
                        appOpsManager,
                        Process.myUid(), CocoApp.getInstance().packageName
                    )
                }

                // MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS permission check. Any other
                // mode passes only if it is MODE_ALLOWED, so MODE_IGNORED or MODE_ERRORED count as
                // denied.
                if(mode == AppOpsManager.MODE_DEFAULT) {
                    CocoApp.getInstance().checkCallingOrSelfPermission(
                        Manifest.permission.PACKAGE_USAGE_STATS
                    ) == PackageManager.PERMISSION_GRANTED
                } else mode == AppOpsManager.MODE_ALLOWED
            }
            else -> {
                // Covers ACCESS_WIFI_STATE, COARSE_LOCATION, FINE_LOCATION and READ_PHONE_STATE.
                ContextCompat.checkSelfPermission(CocoApp.getInstance(), permission.toAndroidId()) == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    fun allPermissionsGranted(): Boolean {
        // In the com.veldato.coco package a missing FINE_LOCATION does not block; an empty missing
        // list counts as all granted. Other packages pass only after more than one launch.
        return if(CocoApp.getInstance().packageName == "com.veldato.coco") {
            // The list holds at most NOTIFICATIONS, FINE_LOCATION and COARSE_LOCATION, each
            // checked again here. A missing notification or coarse location permission therefore
            // gives false: e.g. with both location permissions denied, the list is FINE_LOCATION
            // then COARSE_LOCATION, and COARSE_LOCATION fails.
            getMissingPermissions().all { permission ->
                permission == Permission.FINE_LOCATION || isPermissionGranted(permission)
            }
        } else PlanPreferences.appLaunches > 1
    }

    /**
     * Returns the required permissions that are not granted yet.
     * @return an array of required Permissions not yet granted.
     */
    fun getMissingPermissions(): Array<Permission> {
        val permissions: MutableList<Permission> = mutableListOf()
        // Notifications are only listed from API 33, in line with isPermissionGranted, which
        // reports true below that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isPermissionGranted(Permission.NOTIFICATIONS)) {
                permissions.add(Permission.NOTIFICATIONS)
            }
        }

        // FINE_LOCATION is added only when COARSE_LOCATION is also denied; when coarse is granted,
        // neither is listed. The order is notifications, then fine, then coarse, and an empty
        // array means nothing is missing.
        if (!isPermissionGranted(Permission.COARSE_LOCATION)) {
            if (!isPermissionGranted(Permission.FINE_LOCATION)) {
                permissions.add(Permission.FINE_LOCATION)
            }

            permissions.add(Permission.COARSE_LOCATION)
        }

        return permissions.toTypedArray()
    }
}
