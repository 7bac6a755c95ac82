/*
 * Handles an alert broadcast by matching its "alert_type" extra to a NotificationType, reading
 * mobile data used since the plan start (passing the excluded apps' package names) and posting a
 * notification. A subscription check picks the path. When it returns null or true, the alert
 * becomes a month-end or cycle-end notice; recurring plans then have that notice and their enabled
 * limit alerts rescheduled through AlertSender, and other plans have the alarm cancelled. When it
 * returns false, only the two limit alerts may fire, each gated on the plan quantity, and the
 * matching alarm is cancelled once one fires. Every matched intent ends by refreshing the startup
 * initializer.
 */
package com.veldato.coco.utils

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.veldato.coco.CocoApp
import com.veldato.coco.views.main.MainActivity
import com.veldato.datausage.R
import alerts.AlertSender
import app.excluded.ExcludedAppRepository
import app.helpers.DateUtils
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import com.veldato.coco.utils.notifications.NotificationType
import java.util.NoSuchElementException
import kotlin.math.max
import kotlinx.coroutines.runBlocking

class AlertNotification: BroadcastReceiver() {

    /**
     * The channel created below and the notification builder both use this id, so the two always
     * match; on Android O and later a notification needs an existing channel with its id.
     */
    var alarmChannelId = "com.veldato.coco.alarms"

    override fun onReceive(context: Context?, intent: Intent?) {
        // The "alert_type" extra is matched against ordinals, so reordering NotificationType changes
        // which alert an intent means. A missing extra reads as 0 and matches the first entry. A
        // null intent or extras throws.
        NotificationType.values().forEach { item ->
            if (item.ordinal == intent!!.extras!!.getInt("alert_type")) {
                // This is a var because a renewed or unknown subscription replaces the received
                // type with an end-of-period type below.
                var alertType = item

                // runBlocking holds the receiver until the excluded package names are read from
                // the local database, because usage is computed with them.
                val excludedApps = runBlocking { ExcludedAppRepository(CocoApp.getInstance().localDB.getAppDao()).getExcludedApps().map { it.packageName } }
                // Usage covers the days since the plan start; the context null check here throws
                // before any later use of context.
                val dataUsed: Long = CocoApp.getInstance().startupInitializer.getMobileUsage(DateUtils.daysSinceStart(context!!), excludedApps)
                // The result is read once and reused both for the type swap just below and for the
                // branch at the bottom.
                val periodicity = DateUtils.checkAndRenewSubscription(context)

                // Only the exact string "Mensual" picks MONTH_END; any other plan day type gives
                // CYCLE_END.
                if (periodicity == null || periodicity) {
                    alertType = if (PlanPreferences.planTypeDay == "Mensual")
                        NotificationType.MONTH_END
                    else
                        NotificationType.CYCLE_END
                }
                // Unset, the plan quantity reads as its 5 GB default.
                val dataPlanQuantity = PlanPreferences.dataPlanQuantityLimit

                // The float preference is truncated, so 82.7 becomes 82; the scheduling check
                // below treats 0 as the custom alert being off.
                var customPercentage = AlertPreferences.customAlert.toInt()

                // max(1L, ...) keeps the divisor positive, so a zero or -1 quantity divides by 1.
                // Example: 7,500 used of a 10,000 plan gives 750,000 / 10,000 = 75.
                val usedPercentage = (100 * dataUsed / max(1L, dataPlanQuantity)).toInt()

                // Channels exist only from Android O; creating a channel whose id already exists
                // does not reset the user's settings for it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val name = context.getString(R.string.profile_alert_title)
                    val importance = NotificationManager.IMPORTANCE_DEFAULT
                    val mChannel = NotificationChannel(alarmChannelId, name, importance)
                    mChannel.description = context.getString(R.string.alerts_channel_description)
                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.createNotificationChannel(mChannel)
                }

                val mBuilder = NotificationCompat.Builder(context, alarmChannelId)
                mBuilder.setSmallIcon(R.drawable.ic_logo_solo_new)
                // The title uses customPercentage before the +5 step below, so a custom alert of
                // 80 shows 80. Types without a case get an empty title.
                mBuilder.setContentTitle(
                    when (alertType) {
                        NotificationType.MONTH_END -> context.getString(R.string.month_end_title)
                        NotificationType.CYCLE_END -> context.getString(R.string.cycle_end_title)
                        NotificationType.CYCLE_LIMIT_EXCEED -> context.getString(R.string.cycle_limit_exceed_title)
                        NotificationType.PERCENTAGE_LIMIT_EXCEED -> {
                            val text = context.getString(R.string.percentage_limit_exceed_title)
                            String.format(text, customPercentage)
                        }
                        else -> ""
                    }
                )
                mBuilder.setContentText(
                    NotificationType.buildDescription(
                        alertType,
                        dataUsed,
                        dataPlanQuantity,
                        customPercentage,
                        context
                    )
                )
                // The expanded view repeats the same description that fills the collapsed text, so
                // the full text shows even if the collapsed line is cut off.
                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(
                    NotificationType.buildDescription(
                        alertType,
                        dataUsed,
                        dataPlanQuantity,
                        customPercentage,
                        context
                    )
                )
                mBuilder.setStyle(bigTextStyle)
                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                mBuilder.setAutoCancel(true)

                // Tapping opens MainActivity and reuses an instance already on top instead of
                // stacking a new one. Request code 0 and no extras mean every alert shares one
                // PendingIntent to it.
                val notificationIntent = Intent(context, MainActivity::class.java)
                notificationIntent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                val pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                mBuilder.setContentIntent(pendingIntent)

                val notificationManager = NotificationManagerCompat.from(context)

                // Only an explicit false reaches the limit alerts; null is grouped with true in
                // the else branch, matching the type swap above.
                if (periodicity != null && !periodicity) {
                    if (alertType == NotificationType.CYCLE_LIMIT_EXCEED) {
                        // A quantity of -1 blocks this alert, and usage must strictly exceed the
                        // quantity: 10,001 of 10,000 notifies, 10,000 does not.
                        if (dataPlanQuantity.toInt() != -1 && dataUsed > dataPlanQuantity) {
                            notificationManager.notify(alertType.id, mBuilder.build())
                            // The cancel matches a broadcast PendingIntent to this receiver with
                            // the alert id as request code; extras don't count in that match, only
                            // action, data, component and categories.
                            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                            val refreshIntent = Intent(context, AlertNotification::class.java)
                            val pi = PendingIntent.getBroadcast(
                                context,
                                alertType.id,
                                refreshIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                            am.cancel(pi)
                            println("ALARMS: cancelAlarm")
                        }
                    } else if (alertType == NotificationType.PERCENTAGE_LIMIT_EXCEED) {
                        if (dataPlanQuantity.toInt() != -1 && usedPercentage >= customPercentage) {
                            // The alert fires only inside a five-point window above the custom
                            // level. With 80, usage of 80 to 84 notifies and cancels the alarm,
                            // while 85 or more does nothing and leaves the alarm in place.
                            customPercentage += 5
                            if (usedPercentage < customPercentage) {
                                notificationManager.notify(alertType.id, mBuilder.build())
                                val am =
                                    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                val refreshIntent = Intent(context, AlertNotification::class.java)
                                val pi = PendingIntent.getBroadcast(
                                    context,
                                    alertType.id,
                                    refreshIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                )
                                am.cancel(pi)
                                println("ALARMS: cancelAlarm")
                            }
                        }
                    }
                } else {
                    // The end notice posts only when the cycle-limit preference is on, but the
                    // rescheduling or cancelling below runs either way.
                    if (AlertPreferences.cycleLimitAlert) {
                        notificationManager.notify(alertType.id, mBuilder.build())
                    }
                    val dataPlanType: String = PlanPreferences.dataPlanType

                    // Plans whose type contains "Recurrente" get the end notice rescheduled, plus
                    // each limit alert whose preference is enabled.
                    if (dataPlanType.contains("Recurrente")) {
                        AlertSender.scheduleNotification(alertType)
                        if (AlertPreferences.dataPlanLimitAlert) {
                            AlertSender.scheduleAlert(
                                context,
                                NotificationType.CYCLE_LIMIT_EXCEED
                            )
                        }
                        if (AlertPreferences.customAlert != 0.0f) {
                            AlertSender.scheduleAlert(
                                context,
                                NotificationType.PERCENTAGE_LIMIT_EXCEED
                            )
                        }
                    } else {
                        // Non-recurring plans stop here: the alarm for this end type is cancelled
                        // and nothing is rescheduled.
                        val am = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val refreshIntent = Intent(context, AlertNotification::class.java)
                        val pi = PendingIntent.getBroadcast(
                            context,
                            alertType.id,
                            refreshIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        am.cancel(pi)
                        println("ALARMS: cancelAlarm")
                    }
                }
                // forEach is inline, so this return leaves onReceive itself and the throw below is
                // skipped once a type matches.
                CocoApp.getInstance().startupInitializer.refresh()
                return
            }
        }
        // Reached only when no NotificationType ordinal equals the received value.
        throw NoSuchElementException("Array contains no element matching the predicate.")
    }
}
