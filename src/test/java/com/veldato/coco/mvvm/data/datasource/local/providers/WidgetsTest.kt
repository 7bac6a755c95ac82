package com.veldato.coco.mvvm.data.datasource.local.providers

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.settings.PlanPreferences
import com.google.firebase.analytics.FirebaseAnalytics
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.RunningPlan

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app get() = CocoApp.instance
    private val gb = 1024L * 1024 * 1024
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    private lateinit var plan: RunningPlan

    @Before
    fun plan() {
        plan = RunningPlan(2 * gb)
        plan.stats.installApp(10051, "com.example.video", "Video")
        // An excluded app's use does not count against the plan.
        app.localDB.getAppDao().insertExcludedApp(ExcludedAppEntity(0, "com.example.video", 0, 1))
        used(10051, gb)
    }

    private fun used(uid: Int, bytes: Long) = plan.used(bytes, uid)

    private fun component(provider: Class<out AppWidgetProvider>) = ComponentName(app, provider)

    /** The system's update of one placed widget, and the view the home screen then shows. */
    private fun update(provider: Class<out AppWidgetProvider>, id: Int): View {
        widgets.bindAppWidgetId(id, component(provider))
        // Robolectric also hands an explicit broadcast to every receiver whose filter matches it; the
        // data URI, which no filter takes, keeps it to the named provider as on a phone.
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component(provider))
            .setData(Uri.parse("widget:$id")).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        val deadline = System.currentTimeMillis() + 10_000
        while (widgets.getViewFor(id) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return widgets.getViewFor(id)
    }

    private fun View.label(id: Int) = findViewById<TextView>(id)

    @Test
    fun smallWidgetShowsTheRemainingDataInTheNormalColour() {
        used(10050, gb / 2)
        val widget = update(SmallDarkWidgetProvider::class.java, 1)
        assertEquals("1.50", widget.label(R.id.remaining_data_label).text.toString())
        assertEquals(app.getColor(R.color.bar_quality_excellent), widget.label(R.id.remaining_data_label).currentTextColor)
        assertEquals(app.getColor(R.color.bar_quality_excellent), widget.label(R.id.remaining_data_units_label).currentTextColor)
        assertTrue(Regex("\\d\\d:\\d\\d").matches(widget.label(R.id.date_label).text))

        widget.findViewById<View>(R.id.widget_container).performClick()
        assertEquals(MainActivityMVVM::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun smallWidgetTurnsToTheErrorColourAt95PerCent() {
        used(10050, 2 * gb * 95 / 100)
        val widget = update(SmallLightWidgetProvider::class.java, 2)
        assertEquals("0.10", widget.label(R.id.remaining_data_label).text.toString())
        assertEquals(app.getColor(R.color.design_default_color_error), widget.label(R.id.remaining_data_label).currentTextColor)
    }

    @Test
    fun mediumWidgetShowsTheDaysLeftOfTheCycle() {
        used(10050, gb / 2)
        val widget = update(MediumDarkWidgetProvider::class.java, 3)
        assertEquals("17", widget.label(R.id.remaining_days_label).text.toString())
        assertEquals("1.50", widget.label(R.id.remaining_data_label).text.toString())
    }

    @Test
    fun bigWidgetShowsUsedAndRemainingData() {
        used(10050, gb / 2)
        val widget = update(BigLightWidgetProvider::class.java, 4)
        assertEquals("0.50", widget.label(R.id.wasted_data_label).text.toString())
        assertEquals("1.50", widget.label(R.id.remaining_data_label).text.toString())
        assertEquals("17", widget.label(R.id.remaining_days_label).text.toString())
        assertEquals(app.getString(R.string.large_title_widget), widget.label(R.id.big_title_label).text.toString())
    }

    @Test
    fun enablingAndDisablingAWidgetLogItsEvents() {
        val events = FirebaseAnalytics.getInstance(app).events
        events.clear()
        val provider = component(MediumLightWidgetProvider::class.java)
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider))
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("TRE_WIDGET_MEDIUM_LIGHT" to null, "TRE_WIDGET_MEDIUM_LIGHT" to "true", "TRE_WIDGET_MEDIUM_LIGHT" to "false"),
            events.map { (name, params) -> name to params?.getString("TRE_PARAM_ENABLED") })
    }
}
