package app.consumption

import android.app.usage.NetworkStats
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.helpers.ConnectionType
import app.settings.PlanPreferences
import com.veldato.circularchart.DecoView
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import galvodor.GalvoDorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.FakeNetworkStats
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ConsumptionTabTest {
    private val day = 24 * 60 * 60 * 1000L
    private val gib = 1024L * 1024 * 1024
    private val now = System.currentTimeMillis()
    private val stats = FakeNetworkStats()

    @Before
    fun usageOfTwoApps() {
        stats.install()
        stats.installApp(10100, "com.example.video", "Video")
        stats.installApp(10101, "com.example.maps", "Maps")
        stats.mobile(10100, now - 5 * day, now - 4 * day, gib)
        stats.mobile(10101, now - 3 * day, now - 2 * day, gib / 2)
        stats.wifi(10100, now - 5 * day, now - 4 * day, 2 * gib)
        stats.wifi(10101, now - 3 * day, now - 2 * day, gib / 4)
        // A configured 5 GB plan whose cycle began 10 days ago
        PlanPreferences.startBillingMillis = now - 10 * day
        PlanPreferences.endBillingMillis = now + 20 * day
        PlanPreferences.dataPlanQuantityLimit = 5 * gib
        PlanPreferences.dataPlanConfigured = true
        PlanPreferences.defaultPlan = false
        PlanPreferences.consumptionDataType = ConnectionType.MOBILE.ordinal
    }

    private fun open(): MainActivityMVVM {
        val activity = Robolectric.buildActivity(MainActivityMVVM::class.java).setup().get()
        waitForList(activity)
        return activity
    }

    private fun waitForList(activity: MainActivityMVVM) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.findViewById<View>(R.id.apps_list_container).visibility == View.VISIBLE &&
                text(activity, R.id.label_text).isNotEmpty()) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(activity: MainActivityMVVM, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The rows of the app list, as shown: name, bytes, and whether it is dimmed and labelled excluded. */
    private fun rows(activity: MainActivityMVVM): List<String> {
        val recycler = activity.findViewById<RecyclerView>(R.id.apps_recycler)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.map { row ->
            val bytes = row.findViewById<TextView>(R.id.consumption_label)
            val excluded = row.findViewById<View>(R.id.is_excluded_label).visibility == View.VISIBLE
            "${row.findViewById<TextView>(R.id.name_label).text} ${bytes.text}" +
                (if (excluded) " excluded" else "") + (if (bytes.alpha < 1f) " dimmed" else "")
        }
    }

    @Test
    fun showsTheMobileTotalTheRemainingDataAndBothApps() {
        val activity = open()
        assertEquals("1.50 GB", text(activity, R.id.label_text))
        assertEquals("5\nGB", text(activity, R.id.value_text))
        assertEquals("3.50 GB remaining", text(activity, R.id.unit_text))
        assertEquals("2 apps", text(activity, R.id.apps_value_label))
        assertEquals(listOf("Video 1.07 GB", "Maps 536.87 MB"), rows(activity))
        // The arc moves to 30 % of the plan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(30f, activity.findViewById<DecoView>(R.id.deco_view).series.last().currentValue, 0f)
    }

    @Test
    fun wifiButtonShowsTheWifiFigures() {
        val activity = open()
        activity.findViewById<View>(R.id.wifi_button).performClick()
        waitForList(activity)
        assertEquals("2.25 GB", text(activity, R.id.label_text))
        assertEquals("∞", text(activity, R.id.value_text))
        assertEquals(listOf("Video 2.15 GB", "Maps 268.44 MB"), rows(activity))
        assertEquals("Wi-Fi consumption", activity.binding.header.mainTitle.text.toString())
        assertEquals(ConnectionType.WIFI.ordinal, PlanPreferences.consumptionDataType)
    }

    @Test
    fun excludedAppIsLeftOutOfTheTotalAndDimmed() {
        CocoApp.instance.localDB.getAppDao().insertExcludedApp(ExcludedAppEntity(0, "com.example.maps", 0, 1))
        val activity = open()
        assertEquals("1.00 GB", text(activity, R.id.label_text))
        assertEquals("4.00 GB remaining", text(activity, R.id.unit_text))
        assertEquals(listOf("Video 1.07 GB", "Maps 536.87 MB excluded dimmed"), rows(activity))
    }

    @Test
    fun tappingTheArcOpensThePlanConfigurator() {
        val activity = open()
        activity.findViewById<View>(R.id.container).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.plan, activity.navController.currentDestination!!.id)
    }

    @Test
    fun eachTabHoldsOneScreenWhenTheUserGoesRoundTheTabs() {
        val activity = open()
        fun count(screen: Class<*>, manager: FragmentManager = activity.supportFragmentManager): Int =
            manager.fragments.sumOf { (if (screen.isInstance(it)) 1 else 0) + count(screen, it.childFragmentManager) }
        val tabs = mapOf(R.id.consumption_history to GalvoDorFragment::class.java,
            R.id.consumption_calculator to ConsumptionCalculatorFragment::class.java,
            R.id.consumption to ConsumptionFragment::class.java)
        repeat(2) {
            for ((tab, screen) in tabs) {
                activity.findViewById<View>(tab).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(1, count(screen))
            }
        }
    }

    @Test
    fun removedAppsHaveTheirOwnRowOnBothNetworks() {
        stats.mobile(NetworkStats.Bucket.UID_REMOVED, now - 2 * day, now - day, gib / 4)
        stats.wifi(NetworkStats.Bucket.UID_REMOVED, now - 2 * day, now - day, gib / 8)
        val activity = open()
        assertTrue("Uninstalled apps 268.44 MB" in rows(activity))
        activity.findViewById<View>(R.id.wifi_button).performClick()
        waitForList(activity)
        assertTrue("Uninstalled apps 134.22 MB" in rows(activity))
    }
}
