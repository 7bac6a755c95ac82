/*
 * Posts a data-usage notification and re-arms its own alarm, so each broadcast redraws it and
 * schedules the next run. onReceive reads the plan limit, the excluded packages and the mobile
 * usage. On API 26 and above it builds a custom RemoteViews layout on a low-importance channel;
 * below that it builds a plain text notification. Both paths post under the same id when the
 * notification permission is granted, then the startup initializer is refreshed and a half-hour
 * inexact alarm aimed at this receiver is set. The work runs on GlobalScope and is released
 * through goAsync when the coroutine completes.
 */
package com.veldato.coco.utils.notifications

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
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import app.helpers.DateUtils
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import app.excluded.ExcludedAppRepository
import java.util.Calendar
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Receives the explicit broadcast that its own alarm sends to this class, so the first run has to
 * be triggered from outside and later runs re-arm themselves.
 */
class PersistentNotification : BroadcastReceiver() {
    // Built on first use: the receiver may be created before CocoApp.onCreate has run.
    private val repository: ExcludedAppRepository by lazy {
        ExcludedAppRepository(CocoApp.instance.localDB.getAppDao()) }
    /**
     * Each run sets this before using it, which is why the later accesses use !!.
     */
    private var remoteViews: RemoteViews? = null

    override fun onReceive(context: Context, intent: Intent?) {
        // The work runs in a coroutine, so onReceive returns before the notification is posted or
        // the alarm is rescheduled; goAsync keeps the broadcast, and the process, alive until it
        // ends.
        val pendingResult = goAsync()
        // invokeOnCompletion calls finish whether the block ends normally, returns early or
        // throws, so the pending broadcast is released in every case.
        GlobalScope.launch {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val currentDay = DateUtils.daysSinceStart(context)
            // Clamps a zero or negative plan limit to 1 byte so the share computed below cannot
            // divide by zero.
            val dataPlanQuantityLimit = max(1L, PlanPreferences.dataPlanQuantityLimit)
            val excludedApps = repository.getExcludedApps().map { it.packageName }.toList()
            val usedBytes = CocoApp.instance.startupInitializer.getMobileUsage(currentDay, excludedApps)

            // The same id is passed to each builder, so notifications on API 26 and above go to
            // the channel created here.
            val id = "com.veldato.coco.persistent"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    id,
                    context.getString(R.string.profile_persistent_notification_title),
                    NotificationManager.IMPORTANCE_LOW
                )
                val description =
                    context.getString(R.string.persistent_notification_channel_description)
                notificationChannel.description = description
                remoteViews = RemoteViews(context.packageName, R.layout.persistent_notification)
                // Calling this on every run with the same id reuses the existing channel rather
                // than adding another.
                notificationManager.createNotificationChannel(notificationChannel)
                // Runs only when all four alert settings are off, and then nothing is posted or
                // re-armed.
                if (!AlertPreferences.cycleLimitAlert
                    && !AlertPreferences.dataPlanLimitAlert
                    && AlertPreferences.customAlert == 0f
                    && !AlertPreferences.persistentNotification
                ) {
                    DateUtils.checkAndRenewSubscription(context)
                    return@launch
                }

                // Used share of the plan, in tenths
                val percentage = ((usedBytes * 10) / max(1, dataPlanQuantityLimit)).toInt()

                // A negative count is shown as 0 days, while exactly 0 shows the "today" text
                // instead.
                val day = DateUtils.daysUntilEnd(context)
                remoteViews =
                    RemoteViews(context.packageName, R.layout.persistent_notification)

                // Bytes over 1024 cubed with two decimals, so 5368709120 shows as 5.00.
                val usedValue = String.format("%.2f", usedBytes.toFloat() / 1024 / 1024 / 1024)
                // fromHtml renders the small tag, so the unit and the lowercased used label appear
                // smaller than the number.
                remoteViews!!.setTextViewText(
                    R.id.consumption_gb_label, HtmlCompat.fromHtml(
                        "$usedValue<small> GB " +
                                CocoApp.instance.getString(R.string.used_widget)
                            .lowercase(Locale.ROOT) + "</small>", HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                )
                remoteViews!!.setTextViewText(
                    R.id.mobile_title_label,
                    context.getString(R.string.fragment_consumo_mobile_tab) + ": "
                )
                remoteViews!!.setTextViewText(
                    R.id.remaining_days,
                    if (day == 0) context.getString(R.string.main_activity_elapsed_time_dialog_today)
                    else "${max(0, day)} ${context.getString(R.string.remaining_days)}"
                )
                // The tenths value selects one of three displays: 9 or more shows the overflow
                // view, exactly 8 shows the warning view, and 0 to 7 shows the segment bar unless
                // no bytes were used. For example, 7.5 GB used of a 10 GB plan gives 7 and reveals
                // progress_0 through progress_7.
                if (percentage >= 9) {
                    remoteViews!!.setViewVisibility(R.id.progress_overflow, View.VISIBLE)
                } else if (percentage < 8) {
                    if (usedBytes > 0) {
                        remoteViews!!.setViewVisibility(R.id.progress_container, View.VISIBLE)
                        // The range is inclusive, and the view ids are looked up by name at run
                        // time.
                        for (i in 0..percentage) {
                            val indexId = context.resources.getIdentifier(
                                "progress_$i",
                                "id",
                                context.packageName
                            )
                            remoteViews!!.setViewVisibility(indexId, View.VISIBLE)
                        }
                    }
                } else {
                    remoteViews!!.setViewVisibility(R.id.progress_warning, View.VISIBLE)
                }

                // On API 31 and above the icon view is hidden; below that, the container gets
                // fixed padding in pixels: 0 left, 30 top, 20 right and 30 bottom.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    remoteViews!!.setViewVisibility(R.id.notification_icon, View.GONE)
                } else {
                    remoteViews!!.setViewPadding(
                        R.id.notification_container,
                        0,
                        30,
                        20,
                        30
                    )
                }

                val mBuilder = NotificationCompat.Builder(context, id)
                mBuilder.setSmallIcon(R.drawable.ic_logo_solo_new)
                mBuilder.setContent(remoteViews)
                mBuilder.priority = NotificationCompat.PRIORITY_DEFAULT
                // With this set to false, each repost under the same id may alert again, within
                // what the low-importance channel allows.
                mBuilder.setOnlyAlertOnce(false)

                val intent = Intent(context, MainActivityMVVM::class.java)
                // If MainActivityMVVM is already in the task, the activities above it are cleared
                // and the existing instance receives the intent.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                mBuilder.setContentIntent(pendingIntent)

                val notificationManagerCompat = NotificationManagerCompat.from(context)
                // Without the permission nothing is posted, but the refresh and the alarm below
                // still run.
                if (ContextCompat.checkSelfPermission(
                        CocoApp.instance,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // The fixed id 1337 makes each post replace the previous notification instead
                    // of adding another.
                    notificationManagerCompat.notify(1337, mBuilder.build())
                }
            } else {
                // This branch has no custom layout and no alert-settings check, so below API 26
                // the notification is built on every run.
                val mBuilder = NotificationCompat.Builder(context, id)
                mBuilder.setSmallIcon(R.drawable.ic_logo_solo_new)

                mBuilder.setContentTitle(context.getString(R.string.title_consumo))
                val usedValue =
                    String.format("%.2f", usedBytes.toFloat() / 1024 / 1024 / 1024)
                mBuilder.setContentText(
                    "$usedValue GB " +
                            CocoApp.instance.getString(R.string.used_widget)
                                .lowercase(Locale.ROOT))

                mBuilder.priority = NotificationCompat.PRIORITY_DEFAULT
                mBuilder.setOnlyAlertOnce(false)
                val intent = Intent(context, MainActivityMVVM::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                mBuilder.setContentIntent(pendingIntent)

                val notificationManagerCompat = NotificationManagerCompat.from(context)
                if (ContextCompat.checkSelfPermission(
                        CocoApp.instance,
                        Manifest.permission.POST_NOTIFICATIONS
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    notificationManagerCompat.notify(1337, mBuilder.build())
                }
            }

            // Runs after posting in both branches, but not after the early return above.
            CocoApp.instance.startupInitializer.refresh()

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmIntent = Intent(context, PersistentNotification::class.java)
            // Request code 1337 and the same explicit intent match the previous run's
            // PendingIntent, so setting the alarm replaces the earlier one rather than adding a
            // second.
            val pendingIntent =
                PendingIntent.getBroadcast(context, 1337, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            // The first fire is due in half an hour, as this run has just refreshed, then roughly
            // every half hour. Inexact, so the system may batch or delay it. Each receive resets
            // the schedule.
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                Calendar.getInstance().timeInMillis + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR,
                pendingIntent
            )
        }.invokeOnCompletion { pendingResult.finish() }
    }
}
