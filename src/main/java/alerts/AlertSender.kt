package alerts

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.helpers.PermissionChecker
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.coco.utils.notifications.AlertNotification
import com.veldato.coco.utils.notifications.NotificationType
import com.veldato.coco.utils.notifications.PersistentNotification
import java.util.Calendar

/**
 * Arms and cancels the alarms that wake AlertNotification, one per type under request code
 * type.id with the type's ordinal in "alert_type", and starts the persistent notification.
 */
object AlertSender {

    private fun alertIntent(context: Context, type: NotificationType): PendingIntent {
        val intent = Intent(context, AlertNotification::class.java)
        intent.putExtra("alert_type", type.ordinal)
        return PendingIntent.getBroadcast(context, type.id, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Dated notices: MONTH_END at the end of this month, CYCLE_END at the end of the billing
     * period and CYCLE_ENDING one day before it. PERSISTENT_NOTIFICATION is posted at once, and
     * its receiver then refreshes it every half hour.
     */
    fun scheduleNotification(type: NotificationType) {
        val context = CocoApp.instance
        if (type == NotificationType.PERSISTENT_NOTIFICATION) {
            context.sendBroadcast(Intent(context, PersistentNotification::class.java))
            return
        }
        val monthEnd = Calendar.getInstance()
        monthEnd.set(Calendar.DAY_OF_MONTH, monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH))
        monthEnd.set(Calendar.HOUR_OF_DAY, 23)
        monthEnd.set(Calendar.MINUTE, 59)
        monthEnd.set(Calendar.SECOND, 59)
        monthEnd.set(Calendar.MILLISECOND, 999)
        val triggerAt = when (type) {
            NotificationType.MONTH_END -> monthEnd.timeInMillis
            NotificationType.CYCLE_ENDING -> PlanPreferences.endBillingMillis - AlarmManager.INTERVAL_DAY
            else -> PlanPreferences.endBillingMillis
        }
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (PermissionChecker.isPermissionGranted(PermissionChecker.Permission.EXACT_ALARM))
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alertIntent(context, type))
        else
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alertIntent(context, type))
        println("ALARMS: scheduleNotification $type")
    }

    /**
     * Usage alerts: the use is checked now and then every hour, until the receiver cancels the
     * alarm once the alert is posted.
     */
    fun scheduleAlert(context: Context, type: NotificationType) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
            AlarmManager.INTERVAL_HOUR, alertIntent(context, type))
        println("ALARMS: scheduleAlert $type")
    }

    fun cancelAlert(context: Context, type: NotificationType) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alertIntent(context, type))
        println("ALARMS: cancelAlert $type")
    }
}
