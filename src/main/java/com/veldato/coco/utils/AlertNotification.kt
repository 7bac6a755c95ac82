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
import helpers.AlertScheduler
import helpers.DataPlanHelper
import helpers.PreferenceStore
import intents.AlertIntents
import java.util.NoSuchElementException
import kotlin.math.max

class AlertNotification: BroadcastReceiver() {

    var alarmChannelId = "com.veldato.coco.alarms"

    override fun onReceive(context: Context?, intent: Intent?) {
        // The "alert_type" extra is matched against ordinals, so reordering AlertType changes
        // which alert an intent means. A missing extra reads as 0 and matches the first entry. A
        // null intent or extras throws.
        AlertType.values().forEach { item ->
            if (item.ordinal == intent!!.extras!!.getInt("alert_type")) {
                var alertType = item

                val planId = DataPlanHelper.getCurrentPlanId(context!!)
                val dataUsed: Long = CocoApp.getRepository().getDataUsed(planId)
                val periodicity = DataPlanHelper.getPeriodicity(context)

                // A null or true periodicity replaces the received type with MONTH_END or
                // CYCLE_END, whatever the extra said.
                if (periodicity == null || periodicity) {
                    alertType = if (CocoApp.getRepository().isCycleEnabled() == false || CocoApp.getRepository().isMonthlyPlan() == true)
                        AlertType.MONTH_END
                    else
                        AlertType.CYCLE_END
                }
                // Defaults to 1 so an unset quantity never divides by zero.
                val dataPlanQuantity = PreferenceStore.getLong(
                    context,
                    "com.veldato.coco.DATA_QUANTITY",
                    1
                )

                // The stored float is truncated toward zero, e.g. 79.9 becomes 79.
                var customPercentage = PreferenceStore.getFloat(context, "alert_custom", 0.0f).toInt()

                // For example, 750 used of 1000 gives 75. max() keeps a zero or -1 quantity from
                // dividing by zero or flipping the sign.
                val usedPercentage = (100 * dataUsed / max(1L, dataPlanQuantity)).toInt()

                // Notification channels exist from Android O on. Creating the same id again
                // updates name and description but keeps the existing importance.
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
                mBuilder.setContentTitle(
                    when (alertType) {
                        AlertType.MONTH_END -> context.getString(R.string.month_end_title)
                        AlertType.CYCLE_END -> context.getString(R.string.cycle_end_title)
                        AlertType.CYCLE_LIMIT_EXCEED -> context.getString(R.string.cycle_limit_exceed_title)
                        AlertType.PERCENTAGE_LIMIT_EXCEED -> {
                            val text = context.getString(R.string.percentage_limit_exceed_title)
                            // Formatted here with the unincremented percentage, so the +5 below
                            // never reaches the title.
                            String.format(text, customPercentage)
                        }
                    }
                )
                mBuilder.setContentText(
                    AlertType.buildMessage(
                        alertType,
                        dataUsed,
                        dataPlanQuantity,
                        customPercentage,
                        context
                    )
                )
                val inboxStyle = NotificationCompat.BigTextStyle()
                inboxStyle.bigText(
                    AlertType.buildMessage(
                        alertType,
                        dataUsed,
                        dataPlanQuantity,
                        customPercentage,
                        context
                    )
                )
                mBuilder.setStyle(inboxStyle)
                mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
                mBuilder.setAutoCancel(true)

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

                // Only an explicit false runs the limit checks; null falls through to the
                // end-of-period path.
                if (periodicity != null && !periodicity) {
                    if (alertType == AlertType.CYCLE_LIMIT_EXCEED) {
                        // A quantity of -1 disables this check. It notifies only when usage is
                        // strictly above the plan.
                        if (dataPlanQuantity.toInt() != -1 && dataUsed > dataPlanQuantity) {
                            notificationManager.notify(alertType.id, mBuilder.build())
                            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                            val refreshIntent = Intent(context, AlertNotification::class.java)
                            val pi = PendingIntent.getBroadcast(
                                context,
                                AlertIntents.requestCode(
                                    alertType,
                                    refreshIntent,
                                    "alert_type"
                                ),
                                refreshIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                            )
                            // This cancel matches only a PendingIntent built with the same request
                            // code and intent. Extras do not count in that match.
                            am.cancel(pi)
                            println("ALARMS: cancelAlarm")
                        }
                    } else if (alertType == AlertType.PERCENTAGE_LIMIT_EXCEED) {
                        // Notifies only inside a five-point window: with 80 configured, 82%
                        // notifies, but 86% stays silent.
                        if (dataPlanQuantity.toInt() != -1 && usedPercentage >= customPercentage) {
                            // Affects only the window check; title and message were already built.
                            customPercentage += 5
                            if (usedPercentage < customPercentage) {
                                notificationManager.notify(alertType.id, mBuilder.build())
                                val am =
                                    context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                val refreshIntent = Intent(context, AlertNotification::class.java)
                                val pi = PendingIntent.getBroadcast(
                                    context,
                                    AlertIntents.requestCode(
                                        alertType,
                                        refreshIntent,
                                        "alert_type"
                                    ),
                                    refreshIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                                )
                                am.cancel(pi)
                                println("ALARMS: cancelAlarm")
                            }
                        }
                    }
                } else {
                    // Shown unless the user turned cycle-limit alerts off; the default is on.
                    if (PreferenceStore.getBoolean(
                            context,
                            "alert_cycle_limit",
                            true
                        )
                    ) {
                        notificationManager.notify(alertType.id, mBuilder.build())
                    }
                    val dataPlanType: String = PreferenceStore.getString(
                        context,
                        "com.veldato.coco.PLAN_TYPE"
                    )

                    // Recurring plans reschedule the next period's alerts; any other plan type
                    // cancels the alarm instead.
                    if (dataPlanType.contains("Recurrente")) {
                        AlertScheduler.schedule(
                            context,
                            alertType
                        )
                        if (PreferenceStore.getBoolean(
                                context,
                                "alert_data_plan_limit",
                                false
                            )
                        ) {
                            AlertScheduler.schedule(
                                context,
                                AlertType.CYCLE_LIMIT_EXCEED
                            )
                        }
                        // A custom percentage of 0 means none is configured, so no percentage
                        // alert is scheduled.
                        if (PreferenceStore.getFloat(
                                context,
                                "alert_custom",
                                0.0f
                            ) != 0.0f
                        ) {
                            AlertScheduler.schedule(
                                context,
                                AlertType.PERCENTAGE_LIMIT_EXCEED
                            )
                        }
                    } else {
                        val am = context!!.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                        val refreshIntent = Intent(context, AlertNotification::class.java)
                        val pi = PendingIntent.getBroadcast(
                            context,
                            AlertIntents.requestCode(
                                alertType,
                                refreshIntent,
                                "alert_type"
                            ),
                            refreshIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                        am.cancel(pi)
                        println("ALARMS: cancelAlarm")
                    }
                }
                CocoApp.getRepository().refresh()
                // Stops after the first matching type so the throw below is never reached.
                return
            }
        }
        // Reached only when no AlertType ordinal equals the received value.
        throw NoSuchElementException("Array contains no element matching the predicate.")
    }
}
