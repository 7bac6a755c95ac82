package com.veldato.coco.mvvm.ui.screens.profile

import android.app.AlarmManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.widget.SeekBar
import app.helpers.FeatureCategory
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.coco.utils.notifications.AlertNotification
import com.veldato.datausage.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.MainScreen

@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {

    private fun openSettings(): Pair<MainActivityMVVM, ProfileSettingsFragmentMVVM> {
        val activity = MainScreen.launch()
        MainScreen.tapDrawerItem(activity, 0)
        return activity to MainScreen.screen(activity) as ProfileSettingsFragmentMVVM
    }

    @Test
    fun switchingThePlanLimitAlertOnStoresItAndSchedulesItsAlarm() {
        val (activity, settings) = openSettings()
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        fun armed() = alarms.scheduledAlarms.count {
            shadowOf(it.operation).savedIntent.component?.className == AlertNotification::class.java.name
        }
        val before = armed()

        MainScreen.tapPreference(settings, FeatureCategory.DATA_PLAN_LIMIT_ALERT.keyName)

        assertTrue(AlertPreferences.dataPlanLimitAlert)
        assertEquals(before + 1, armed())
    }

    @Test
    fun theCustomSeekBarStoresTheChosenPercentage() {
        val (_, settings) = openSettings()
        val row = MainScreen.tapPreference(settings, FeatureCategory.CUSTOM_ALERT.keyName)
        val bar = row.findViewById<SeekBar>(R.id.seekbar)
        // 0 to 100 in steps of 5: a drag to 30 % of the bar's track
        val y = bar.height / 2f
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.3f
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0))
        MainScreen.idle()

        assertEquals(30f, AlertPreferences.customAlert)
        assertEquals("30.0 %", row.findViewById<android.widget.TextView>(R.id.seekbar_value).text.toString())

        // Bound again, as when the list scrolls back to it, the row keeps the chosen value.
        settings.listView.adapter!!.notifyDataSetChanged()
        val again = MainScreen.tapPreference(settings, FeatureCategory.CUSTOM_ALERT.keyName)
        assertEquals("30.0 %", again.findViewById<android.widget.TextView>(R.id.seekbar_value).text.toString())
        assertEquals(6, again.findViewById<SeekBar>(R.id.seekbar).progress)
    }

    @Test
    fun eachSettingsEntryOpensItsDestination() {
        val (activity, _) = openSettings()
        // Robolectric's package manager has no icon for the app itself, which the excluded-apps list shows.
        shadowOf(activity.packageManager).setApplicationIcon(activity.packageName, ColorDrawable())
        val nav = activity.navController
        val profile = nav.graph.findNode(R.id.profile)!!
        fun destinationOf(action: Int) = (profile.getAction(action) ?: nav.graph.getAction(action))!!.destinationId
        val entries = mapOf(
            FeatureCategory.CONFIGURATOR_PLAN to R.id.action_plan,
            FeatureCategory.EXCLUDED_APPS to R.id.action_excluded_apps,
            FeatureCategory.DEVICE_INFO to R.id.action_device,
            FeatureCategory.WIDGET to R.id.action_widget,
            FeatureCategory.SURVEY to R.id.action_survey)
        for ((entry, action) in entries) {
            val destination = destinationOf(action)
            MainScreen.tapPreference(MainScreen.screen(activity) as ProfileSettingsFragmentMVVM, entry.keyName)
            assertEquals(entry.keyName, destination, nav.currentDestination!!.id)
            nav.popBackStack()
            MainScreen.idle()
        }

        // Without the battery exemption its entry shows, and asks for it.
        assertFalse(PlanPreferences.unrestrictedBatteryUtilisation)
        MainScreen.tapPreference(MainScreen.screen(activity) as ProfileSettingsFragmentMVVM, FeatureCategory.BATTERY.keyName)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            shadowOf(activity).nextStartedActivityForResult.intent.action)
    }
}
