package com.veldato.coco.utils.notifications

import alerts.AlertSender
import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import app.helpers.DateUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import app.excluded.ExcludedAppRepository
import kotlin.math.max

/**
 * Alarm receiver. The "alert_type" extra holds a NotificationType ordinal. The receiver decides
 * whether to post that alert, then cancels, reschedules or re-arms the alarms.
 */
class AlertNotification : BroadcastReceiver() {
  // Built on first use: the receiver may be created before CocoApp.onCreate has run.
  private val alertRepository: ExcludedAppRepository by lazy { ExcludedAppRepository(
    CocoApp.getInstance().localDB.getAppDao()
  ) }

  override fun onReceive(context: Context?, intent: Intent?) {
    // onReceive returns as soon as this coroutine is launched. The refresh() call at the end
    // therefore runs without waiting for this work; goAsync keeps the broadcast, and the process,
    // alive until the work ends.
    val pendingResult = goAsync()
    GlobalScope.launch {
      // A null intent or missing extras throws. A missing key reads as 0, which maps to the first
      // constant. Reordering the enum changes which alert an already scheduled alarm triggers.
      val notificationType = NotificationType.values().first { it.ordinal == intent!!.extras!!.getInt("alert_type") }
      val daysDifference = DateUtils.daysSinceStart(context!!)
      val isNewCycleStarting = DateUtils.checkAndRenewSubscription(context)
      val excludedAppsPackageNames = alertRepository.getExcludedApps().map { it.packageName }.toList()
      val usedDataInCycle = CocoApp.getInstance().startupInitializer.getMobileUsage(
        daysDifference,
        excludedAppsPackageNames
      )
      val dataLimit = PlanPreferences.dataPlanQuantityLimit
      val customPercentage = AlertPreferences.customAlert.toInt()
      // max(1L, ...) avoids division by zero. Integer division truncates, so 999 used of a 1000
      // limit gives 99, not 100.
      val dataUsedPercentage = ((usedDataInCycle * 100) / max(1L, dataLimit)).toInt()

      // Asignamos un canal para los mensajes (necesario solo para API 26+ (Oreo))
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name = context!!.getString(com.veldato.datausage.R.string.profile_alert_title)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // This channel id must match the one passed to the builder below.
        val channel = NotificationChannel("com.veldato.coco.alarms", name, importance)
        channel.description = context!!.getString(com.veldato.datausage.R.string.alerts_channel_description)
        val notificationManager =
          context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
      }

      // Permite crear una notificación al usuario con la siguiente configuración

      // Corresponde al ícono pequeño de la notificación
      val builder = NotificationCompat.Builder(context!!, "com.veldato.coco.alarms").apply {
        setSmallIcon(com.veldato.datausage.R.drawable.ic_logo_solo_new)
      }
      builder.setContentTitle(
        when (notificationType) {
          NotificationType.MONTH_END -> context.getString(com.veldato.datausage.R.string.month_end_title)
          NotificationType.CYCLE_END -> context.getString(com.veldato.datausage.R.string.cycle_end_title)
          NotificationType.CYCLE_ENDING -> context.getString(
            com.veldato.datausage.R.string.cycle_ending_title
          )
          NotificationType.CYCLE_LIMIT_EXCEED -> context.getString(com.veldato.datausage.R.string.cycle_limit_exceed_title)
          NotificationType.PERCENTAGE_LIMIT_EXCEED -> String.format(
            context.getString(com.veldato.datausage.R.string.percentage_limit_exceed_title),
            customPercentage
          )
          NotificationType.PERSISTENT_NOTIFICATION -> ""
        }
      )

      // Corresponde al contenido de la notificación.
      builder.setContentText(
        NotificationType.buildDescription(
          notificationType,
          usedDataInCycle,
          dataLimit,
          customPercentage,
          context
        )
      )

      // Para escribir mucho texto en la descripción de la notificación
      val bigTextStyle = NotificationCompat.BigTextStyle()
      // The description is built a second time for the expanded style.
      bigTextStyle.bigText(
        NotificationType.buildDescription(
          notificationType,
          usedDataInCycle,
          dataLimit,
          customPercentage,
          context
        )
      )

      // Para ejecutar el mensaje con el texto más largo
      builder.setStyle(bigTextStyle)

      // Prioridad
      builder.priority = NotificationCompat.PRIORITY_DEFAULT

      // Para ocultar la notificación cuando el usuario le de un click
      builder.setAutoCancel(true)

      // Every alert uses request code 0 with the same intent, so they all share one content
      // PendingIntent.
      // PendingIntent - Responsable de saber la acción que se realizará cuando el usuario le dé clic a la notificación
      val launchMainActivityIntent = Intent(context, MainActivityMVVM::class.java)
      // These flags reuse an existing MainActivityMVVM and clear the activities above it, instead
      // of stacking a new instance.
      val flags: Int = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
      launchMainActivityIntent.flags = flags
      val pendingIntent =
        PendingIntent.getActivity(
          context,
          notificationId,
          launchMainActivityIntent,
          PendingIntent.FLAG_IMMUTABLE
        )
      builder.setContentIntent(pendingIntent)

      // Enviar la notificación al Status Bar Notification
      val notificationManagerCompat = NotificationManagerCompat.from(context)

      // null, false and true from checkAndRenewSubscription each allow a different set of alert
      // types.
      when (isNewCycleStarting) {
        null -> {
          if (notificationType == NotificationType.CYCLE_END && AlertPreferences.cycleLimitAlert) {
            // Using notificationType.id as the notification id means each type replaces its own
            // earlier notification.
            notificationManagerCompat.notify(notificationType.id, builder.build())
            cancelAlarm(context, notificationType)
          }
        }
        false -> {
          if (notificationType == NotificationType.CYCLE_ENDING && AlertPreferences.cycleLimitAlert) {
            if (ContextCompat.checkSelfPermission(
                CocoApp.getInstance(),
                Manifest.permission.POST_NOTIFICATIONS
              ) ==
              PackageManager.PERMISSION_GRANTED
            ) {
              notificationManagerCompat.notify(notificationType.id, builder.build())
            }
            // The alarm is cancelled even when the permission is denied and nothing is posted.
            cancelAlarm(context, notificationType)
          }
          // A limit of -1 skips both limit alerts.
          if (dataLimit.toInt() != -1) {
            if (notificationType == NotificationType.CYCLE_LIMIT_EXCEED &&
              usedDataInCycle > dataLimit
            ) {
              notificationManagerCompat.notify(notificationType.id, builder.build())
              cancelAlarm(context, notificationType)
            } else if (notificationType == NotificationType.PERCENTAGE_LIMIT_EXCEED &&
              dataUsedPercentage >= customPercentage
            ) {
              // Posted once the use has passed the custom percentage, however far; the alarm is
              // then cancelled until a new cycle re-arms it.
              notificationManagerCompat.notify(notificationType.id, builder.build())
              cancelAlarm(context, notificationType)
            }
          }
        }
        true -> {
          if (notificationType == NotificationType.MONTH_END &&
            AlertPreferences.cycleLimitAlert &&
            ContextCompat.checkSelfPermission(
              CocoApp.getInstance(),
              Manifest.permission.POST_NOTIFICATIONS
            ) ==
            PackageManager.PERMISSION_GRANTED
          ) {
            notificationManagerCompat.notify(notificationType.id, builder.build())
            // MONTH_END is rescheduled here, not cancelled.
            AlertSender.scheduleNotification(notificationType)
          }
          // A new cycle re-arms the limit and percentage alarms, which the false branch cancels
          // after they fire.
          if (AlertPreferences.dataPlanLimitAlert) {
            AlertSender.scheduleAlert(context, NotificationType.CYCLE_LIMIT_EXCEED)
          }
          if (AlertPreferences.customAlert != 0f) {
            AlertSender.scheduleAlert(context, NotificationType.PERCENTAGE_LIMIT_EXCEED)
          }
        }
      }
    }.invokeOnCompletion { pendingResult.finish() }
    CocoApp.getInstance().startupInitializer.refresh()
  }

  /**
   * Extras take no part in PendingIntent matching. The scheduled alarm is therefore matched by the
   * receiver class and the request code notificationType.id.
   */
  private fun cancelAlarm(context: Context, notificationType: NotificationType) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val cancelAlarmIntent = Intent(context, AlertNotification::class.java)
    cancelAlarmIntent.putExtra("alert_type", notificationType.ordinal)
    val cancelPendingIntent =
      PendingIntent.getBroadcast(
        context,
        notificationType.id,
        cancelAlarmIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
    alarmManager.cancel(cancelPendingIntent)
    println("ALARMS: cancelAlarm")
  }

  companion object {
    private const val notificationId = 0
  }
}
