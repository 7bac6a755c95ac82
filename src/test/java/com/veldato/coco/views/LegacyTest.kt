package com.veldato.coco.views

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.helpers.FeatureCategory
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.coco.utils.AlertNotification
import com.veldato.coco.utils.PersistentNotification
import com.veldato.coco.utils.notifications.NotificationType
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.coco.views.comparator.OperatorComparator
import com.veldato.coco.views.consumption.ConsumptionMainFragment
import com.veldato.coco.views.widget.WidgetFragment
import app.consumption.ConsumptionFragment
import app.helpers.ConnectionType
import com.veldato.coco.views.main.MainActivity
import com.veldato.coco.views.widget.SmallDarkWidgetProvider
import com.veldato.datausage.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.RunningPlan

/** The screen and handlers of the other version, started as the program or Android starts them. */
@RunWith(RobolectricTestRunner::class)
class LegacyTest {
    private val app get() = CocoApp.instance
    private val gb = 1024L * 1024 * 1024
    private lateinit var plan: RunningPlan

    @Before
    fun plan() {
        plan = RunningPlan(gb)
    }

    private fun used(bytes: Long) = plan.used(bytes)

    private fun reviewHost() = app.packageManager.getComponentEnabledSetting(
        ComponentName(app, "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"))

    private fun launches(count: Int) =
        app.getSharedPreferences("CocoSharedData", Context.MODE_PRIVATE).edit().putInt("com.veldato.coco.LAUNCHES", count).commit()

    @Test
    fun legacyMainActivityShowsTheMainScreen() {
        launches(1)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.app_name) + " - v 6.4.6", activity.findViewById<TextView>(R.id.txtAppVersion).text.toString())
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.navigation_rv).adapter!!.itemCount)
        assertEquals(R.id.consumption, activity.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.nav_view).selectedItemId)
        activity.findViewById<android.view.View>(R.id.imgCloseDrawer).performClick()
        assertTrue(!activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(android.view.Gravity.START))
        // Not the launch the review is asked on: the review dialog's host stays as installed.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, reviewHost())
    }

    @Test
    fun theSecondLaunchAsksForTheReview() {
        launches(2)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, reviewHost())
    }

    @Test
    fun legacyAlertPostsTheLimitAlertThatOpensTheLegacyMainScreen() {
        used(12 * gb / 10)
        AlertNotification().onReceive(app, Intent().putExtra("alert_type", NotificationType.CYCLE_LIMIT_EXCEED.ordinal))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val notification = notifications.getNotification(NotificationType.CYCLE_LIMIT_EXCEED.id)!!
        assertEquals(app.getString(R.string.cycle_limit_exceed_title), shadowOf(notification).contentTitle)
        assertEquals(app.getString(R.string.cycle_limit_exceed_description, String.format("%.2f", 1f)), shadowOf(notification).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun legacyPersistentNotificationShowsTheUseAndRearmsItself() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        used(gb / 2)
        val received = System.currentTimeMillis()
        PersistentNotification().onReceive(app, Intent())
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notifications = shadowOf(manager)
        val shown = notifications.getNotification(1337)!!.contentView.apply(app, FrameLayout(app))
        assertTrue(shown.findViewById<TextView>(R.id.consumption_gb_label).text.startsWith("0.50"))
        assertEquals("17 " + app.getString(R.string.remaining_days), shown.findViewById<TextView>(R.id.remaining_days).text.toString())
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarms.scheduledAlarms.single().interval)
        assertTrue(alarms.scheduledAlarms.single().triggerAtTime >= received + AlarmManager.INTERVAL_HALF_HOUR)

        // A plan with no limit stored still gets its notification.
        manager.cancelAll()
        PlanPreferences.dataPlanQuantityLimit = 0
        PersistentNotification().onReceive(app, Intent())
        assertNotNull(notifications.getNotification(1337))
    }

    @Test
    fun legacyPersistentNotificationPostsNothingWithEveryAlertOff() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AlertPreferences.preferences.edit().putFloat(FeatureCategory.CUSTOM_ALERT.keyName, 0f).commit()
        PersistentNotification().onReceive(app, Intent())
        assertNull(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(1337))
        assertTrue(shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.isEmpty())
    }

    @Test
    fun legacySmallWidgetShowsTheRemainingData() {
        PlanPreferences.dataPlanQuantityLimit = 2 * gb
        used(gb / 2)
        val manager = AppWidgetManager.getInstance(app)
        val id = shadowOf(manager).createWidget(SmallDarkWidgetProvider::class.java, R.layout.small_dark_widget)
        SmallDarkWidgetProvider().onUpdate(app, manager, intArrayOf(id))
        val widget = shadowOf(manager).getViewFor(id)
        assertEquals("1.50", widget.findViewById<TextView>(R.id.remaining_data_label).text.toString())
    }

    @Test
    fun operatorComparatorShowsTheOperatorAndTheShare() {
        PlanPreferences.mobileOperatorName = "Movil Uno"
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val screen = OperatorComparator().apply { arguments = bundleOf("percentValue" to 42f) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Movil Uno", screen.mTxtOperator.text.toString())
        assertEquals(app.getString(R.string.main_activity_percent, "42.0"), screen.mTxtQualitysignal4.text.toString())
        assertEquals(42f, screen.mProgressBar4G.progress)
    }

    @Test
    fun widgetHelpShowsItsTitleWithTheBackArrow() {
        val activity = Robolectric.buildActivity(MainActivityMVVM::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, WidgetFragment()).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.profile_widget_title), activity.binding.header.mainTitle.text.toString())
        assertEquals(android.view.View.GONE, activity.binding.navView.visibility)
    }

    @Test
    fun legacyConsumptionScreenShowsTheConsumptionAndSwitchesToWifi() {
        PlanPreferences.dataPlanConfigured = true
        PlanPreferences.consumptionDataType = ConnectionType.MOBILE.ordinal
        val activity = Robolectric.buildActivity(MainActivityMVVM::class.java).setup().get()
        val screen = ConsumptionMainFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.childFragmentManager.findFragmentById(R.id.container) is ConsumptionFragment)

        screen.mTxtwifi.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ConnectionType.WIFI.ordinal, PlanPreferences.consumptionDataType)
        assertTrue(screen.childFragmentManager.findFragmentById(R.id.container) is ConsumptionFragment)
    }
}
