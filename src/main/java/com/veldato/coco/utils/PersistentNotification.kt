/*
 * Refreshes a mobile data usage notification each time a broadcast arrives, then sets a
 * half-hourly inexact repeating alarm that sends the same broadcast back to this receiver, so one
 * run keeps the cycle going. Usage is read for the days since the plan cycle began, with the
 * excluded apps' package names passed along, and is compared with the plan limit. From Android O
 * on, it creates a low-importance channel and fills a custom layout with gigabytes used, days left
 * and a ten-step progress display. It returns before posting or re-arming when every alert
 * preference is off. Older versions post a plain title and text.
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
import android.text.Html
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.veldato.coco.CocoApp
import com.veldato.coco.views.main.MainActivity
import com.veldato.datausage.R
import app.excluded.ExcludedAppRepository
import app.helpers.DateUtils
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking

class PersistentNotification : BroadcastReceiver() {
    /**
     * Reassigned with a fresh layout on every O-and-later run before any view is changed, so the
     * visibility calls below start from the layout's defaults; the older path leaves it null.
     */
    var remoteViews: RemoteViews? = null
    /**
     * Names both the channel that is created and the builder's channel; the !! uses later rely on
     * it staying non-null.
     */
    var channelId: String? = "com.veldato.coco.persistent"

    override fun onReceive(context: Context, intent: Intent?) {
        val mNotifyManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // runBlocking holds this thread until the database read of excluded apps finishes; only
        // their package names go on to the usage query.
        val excludedApps = runBlocking { ExcludedAppRepository(CocoApp.instance.localDB.getAppDao()).getExcludedApps().map { it.packageName } }
        val daysSinceStart = DateUtils.daysSinceStart(context)
        val usedBytes = CocoApp.instance.startupInitializer.getMobileUsage(daysSinceStart, excludedApps)
        // An unset limit of 0 counts as 1, so it does not divide by zero below.
        val limit = PlanPreferences.dataPlanQuantityLimit.takeIf { it != 0L } ?: 1L

        var builder: NotificationCompat.Builder
        var notificationManager: NotificationManagerCompat

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.profile_persistent_notification_title)
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(channelId, name, importance)
            channel.description =
                context.getString(R.string.persistent_notification_channel_description)
            remoteViews = RemoteViews(context.packageName, R.layout.persistent_notification)
            mNotifyManager.createNotificationChannel(channel)
            // Runs only when every alert preference is off, and then nothing is posted or re-armed.
            if (!AlertPreferences.cycleLimitAlert &&
                !AlertPreferences.dataPlanLimitAlert &&
                AlertPreferences.customAlert == 0.toFloat() &&
                !AlertPreferences.persistentNotification
            ) {
                DateUtils.checkAndRenewSubscription(context)
                return
            }
            // Usage as tenths of the data plan
            val progressBarFormatted = ((usedBytes * 10) / limit).toInt()
            val daysLeft = DateUtils.daysUntilEnd(context)
            // Three divisions by 1024 turn bytes into binary gigabytes: 1610612736 bytes gives
            // 1.5, shown as 1.50 with the used label in small type. String.format uses the default
            // locale, so the decimal mark can be a comma.
            val dataUsageGB = usedBytes.toFloat() / 1024 / 1024 / 1024
            remoteViews = RemoteViews(context.packageName, R.layout.persistent_notification)
            remoteViews!!.setTextViewText(
                R.id.consumption_gb_label,
                Html.fromHtml(
                    String.format("%.2f", dataUsageGB) + "<small> GB ${CocoApp.instance.getString(R.string.used_widget)
                        .lowercase(Locale.ROOT)}</small>",
                    Html.FROM_HTML_MODE_LEGACY
                )
            )
            remoteViews!!.setTextViewText(
                R.id.mobile_title_label,
                context.getString(R.string.fragment_consumo_mobile_tab) + ": "
            )
            // Zero days left shows the today string; a negative count is clamped, so an ended
            // cycle reads 0 followed by the remaining-days label.
            val remainingDays = if (daysLeft == 0) {
                context.getString(R.string.main_activity_elapsed_time_dialog_today)
            } else {
                Math.max(daysLeft, 0).toString() + " " + context.getString(R.string.remaining_days)
            }
            remoteViews!!.setTextViewText(R.id.remaining_days, remainingDays)
            // Tenths of 9 or more show only the overflow view, and exactly 8 shows only the
            // warning view. Below 8, with some usage, the ticks progress_0 through progress_n are
            // shown inclusively, so 7 shows eight ticks and 0 still shows one. Zero bytes changes
            // no progress view.
            if (progressBarFormatted >= 9) {
                remoteViews!!.setViewVisibility(R.id.progress_overflow, View.VISIBLE)
            } else if (progressBarFormatted < 8) {
                if (usedBytes > 0) {
                    remoteViews!!.setViewVisibility(R.id.progress_container, View.VISIBLE)
                    for (i in 0..progressBarFormatted) {
                        // Tick ids are looked up by name at run time, so the layout has to define
                        // progress_0 to progress_7 for every case below 8 to show; a missing name
                        // yields 0.
                        val ticks: Int = context.resources.getIdentifier(
                            "progress_$i",
                            "id",
                            context.packageName
                        )
                        remoteViews!!.setViewVisibility(ticks, View.VISIBLE)
                    }
                }
            } else {
                remoteViews!!.setViewVisibility(R.id.progress_warning, View.VISIBLE)
            }
            // Above Android 11 the layout's own icon is hidden; on older versions the container
            // gets padding instead, in pixels: left 0, top 30, right 20, bottom 30.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                remoteViews!!.setViewVisibility(R.id.notification_icon, View.GONE)
            } else {
                remoteViews!!.setViewPadding(
                    R.id.notification_container,
                    0, 30, 20, 30
                )
            }
            builder = NotificationCompat.Builder(context, channelId!!).apply {
                setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Not ongoing, so the user can dismiss it; the next alarm run posts it again.
                setOngoing(false)
                setSmallIcon(R.drawable.ic_logo_solo_new)
                setContent(remoteViews)
                val contentIntent =
                    Intent(context, MainActivity::class.java).apply {
                        flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                // Tapping opens MainActivity; CLEAR_TOP with SINGLE_TOP brings an existing
                // instance forward instead of stacking a new one.
                setContentIntent(
                    PendingIntent.getActivity(
                        context,
                        0,
                        contentIntent,
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }
            notificationManager = NotificationManagerCompat.from(context)
        } else {
            // Before O there is no channel and no alert-preference check, so this path always
            // posts and re-arms; the channel id passed to the builder is ignored on those
            // versions.
            builder = NotificationCompat.Builder(
                context,
                channelId!!
            )
                .setSmallIcon(R.drawable.ic_logo_solo_new)
                .setContentTitle(context.getString(R.string.title_consumo))
                .setContentText(
                    (((String.format(
                        "%.2f",
                        usedBytes.toFloat() / 1024 / 1024 / 1024
                    ).toString() + " GB " + CocoApp.instance.getString(R.string.used_widget)
                        .lowercase(
                            Locale.ROOT
                        )))
                            )
                )
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setContentIntent(
                    PendingIntent.getActivity(
                        context,
                        0,
                        Intent(
                            context,
                            MainActivity::class.java
                        ).apply {
                            flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        },
                        PendingIntent.FLAG_IMMUTABLE
                    )
                )

            notificationManager = NotificationManagerCompat.from(context)
        }
        // The fixed id 1337 makes each run replace the previous notification instead of adding
        // another.
        notificationManager.notify(1337, builder.build())
        CocoApp.instance.startupInitializer.refresh()

        val alarmManager: AlarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The same target, request code and flags on every run yield an equal PendingIntent, so
        // the alarm set below replaces the one from the previous run rather than adding a second.
        val alarmIntent: PendingIntent = Intent(context, PersistentNotification::class.java)
            .let { intent ->
                PendingIntent.getBroadcast(
                    context,
                    1337,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            }
        // The first trigger is half an hour from now, as this run has just refreshed. The timing
        // is inexact, and RTC_WAKEUP wakes the device to refresh.
        alarmManager.setInexactRepeating(
            AlarmManager.RTC_WAKEUP,
            Calendar.getInstance().timeInMillis + AlarmManager.INTERVAL_HALF_HOUR,
            AlarmManager.INTERVAL_HALF_HOUR,
            alarmIntent
        )
    }

}
