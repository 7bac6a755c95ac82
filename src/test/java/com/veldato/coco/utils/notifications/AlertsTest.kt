package com.veldato.coco.utils.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import app.helpers.FeatureCategory
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import com.veldato.datausage.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.RunningPlan

@RunWith(RobolectricTestRunner::class)
class AlertsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val gb = 1024L * 1024 * 1024
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private lateinit var plan: RunningPlan

    @Before
    fun plan() {
        plan = RunningPlan(gb)
    }

    private fun used(bytes: Long) = plan.used(bytes)

    private fun await(id: Int): Notification? {
        val deadline = System.currentTimeMillis() + 5_000
        while (notifications.getNotification(id) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return notifications.getNotification(id)
    }

    private fun alarm(type: NotificationType) =
        app.sendBroadcast(Intent(app, AlertNotification::class.java).putExtra("alert_type", type.ordinal))

    @Test
    fun usePastThePlanLimitPostsTheLimitAlert() {
        used(12 * gb / 10)
        alarm(NotificationType.CYCLE_LIMIT_EXCEED)
        val notification = await(NotificationType.CYCLE_LIMIT_EXCEED.id)!!
        assertEquals(app.getString(R.string.cycle_limit_exceed_title), shadowOf(notification).contentTitle)
        assertEquals(app.getString(R.string.cycle_limit_exceed_description, String.format("%.2f", 1f)), shadowOf(notification).contentText)
        assertEquals("com.veldato.coco.alarms", notification.channelId)
    }

    @Test
    fun percentageAlertPostsOncePassed() {
        AlertPreferences.preferences.edit().putFloat(FeatureCategory.CUSTOM_ALERT.keyName, 50f).commit()
        used(4 * gb / 10)
        alarm(NotificationType.PERCENTAGE_LIMIT_EXCEED)
        assertNull(await(NotificationType.PERCENTAGE_LIMIT_EXCEED.id))

        // 40 % + 20 % = 60 %, past the alert's 50 %.
        used(2 * gb / 10)
        alarm(NotificationType.PERCENTAGE_LIMIT_EXCEED)
        val notification = await(NotificationType.PERCENTAGE_LIMIT_EXCEED.id)!!
        assertEquals(String.format(app.getString(R.string.percentage_limit_exceed_title), 50), shadowOf(notification).contentTitle)
    }

    @Test
    fun persistentNotificationShowsTheUseAndRearmsItself() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        used(gb / 2)
        val switchedOn = System.currentTimeMillis()
        AlertPreferences.preferences.edit().putBoolean(FeatureCategory.PERSISTENT_NOTIFICATION.keyName, true).commit()
        val notification = await(1337)!!
        val shown = notification.contentView.apply(app, FrameLayout(app))
        assertTrue(shown.findViewById<TextView>(R.id.consumption_gb_label).text.startsWith("0.50"))
        assertEquals("17 " + app.getString(R.string.remaining_days), shown.findViewById<TextView>(R.id.remaining_days).text.toString())
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.scheduledAlarms.single().interval)
        // The next refresh is half an hour away, not due at once again.
        assertTrue(alarms.scheduledAlarms.single().triggerAtTime >= switchedOn + AlarmManager.INTERVAL_HALF_HOUR)

        AlertPreferences.preferences.edit().putBoolean(FeatureCategory.PERSISTENT_NOTIFICATION.keyName, false).commit()
        assertNull(notifications.getNotification(1337))
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }
}
