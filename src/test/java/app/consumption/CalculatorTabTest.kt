package app.consumption

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.helpers.ConnectionType
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testing.FakeNetworkStats
import testing.MainScreen
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CalculatorTabTest {
    private val mib = 1024L * 1024
    private lateinit var stats: FakeNetworkStats

    /** Midnight of the day that was daysAgo days ago. */
    private fun day(daysAgo: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, -daysAgo)
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** Mobile data used from 10:00 to 12:00 of that day. */
    private fun usedOn(uid: Int, daysAgo: Int, bytes: Long) {
        val start = day(daysAgo).timeInMillis + 10 * 3_600_000L
        stats.mobile(uid, start, start + 2 * 3_600_000L, bytes)
    }

    @Before
    fun twoApps() {
        stats = FakeNetworkStats().install()
        stats.installApp(10100, "com.example.video", "Video")
        stats.installApp(10101, "com.example.maps", "Maps")
        PlanPreferences.startBillingMillis = day(20).timeInMillis
        PlanPreferences.endBillingMillis = day(-10).timeInMillis
        PlanPreferences.dataPlanConfigured = true
        PlanPreferences.defaultPlan = false
        PlanPreferences.consumptionDataType = ConnectionType.MOBILE.ordinal
    }

    private fun openCalculator(): MainActivityMVVM {
        val activity = Robolectric.buildActivity(MainActivityMVVM::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.binding.navView.selectedItemId = R.id.consumption_calculator
        waitForResult(activity)
        return activity
    }

    private fun waitForResult(activity: MainActivityMVVM) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.findViewById<View>(R.id.loading_container).visibility == View.GONE &&
                text(activity, R.id.primary_circle_title_label).isNotEmpty()) break
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(activity: MainActivityMVVM, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps the date field (a finger's tap: a field that took typing would take the focus instead) and sets the day in its date picker, as a user does. */
    private fun pick(activity: MainActivityMVVM, field: Int, date: Calendar) {
        MainScreen.tap(activity.window.decorView, activity.findViewById(field))
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun calculate(activity: MainActivityMVVM) {
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.calculate_button).visibility)
        activity.findViewById<View>(R.id.calculate_button).performClick()
        waitForResult(activity)
    }

    private fun rows(activity: MainActivityMVVM): List<String> {
        val recycler = activity.findViewById<RecyclerView>(R.id.apps_list_recycler)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }.map { row ->
            val bytes = row.findViewById<TextView>(R.id.consumption_label)
            "${row.findViewById<TextView>(R.id.name_label).text} ${bytes.text}" + (if (bytes.alpha < 1f) " dimmed" else "")
        }
    }

    @Test
    fun rangeGivesTheSumOfItsDaysAndTheDaysCount() {
        usedOn(10100, 9, 100 * mib)
        usedOn(10100, 6, 200 * mib)
        usedOn(10100, 3, 400 * mib)
        val activity = openCalculator()
        assertEquals("0.68 GB", text(activity, R.id.primary_circle_title_label))

        pick(activity, R.id.from_date_input, day(7))
        pick(activity, R.id.until_date_input, day(2))
        calculate(activity)
        // 200 MB + 400 MB over 7 days ago until 2 days ago, both days included
        assertEquals("0.59 GB", text(activity, R.id.primary_circle_title_label))
        assertEquals("6 days", text(activity, R.id.primary_circle_subtitle_label))
        assertEquals(listOf("Video 629.15 MB"), rows(activity))
    }

    @Test
    fun excludedAppIsSubtractedOverTheChosenRangeOnly() {
        CocoApp.instance.localDB.getAppDao().insertExcludedApp(ExcludedAppEntity(0, "com.example.maps", 0, 1))
        usedOn(10101, 15, 1024 * mib)
        usedOn(10101, 4, 256 * mib)
        usedOn(10100, 4, 512 * mib)
        val activity = openCalculator()

        pick(activity, R.id.from_date_input, day(7))
        calculate(activity)
        assertEquals("0.50 GB", text(activity, R.id.primary_circle_title_label))
        assertEquals(listOf("Video 536.87 MB", "Maps 268.44 MB dimmed"), rows(activity))
    }

    @Test
    fun emptyDateFieldCalculatesTheRangeOfNow() {
        usedOn(10100, 0, 300 * mib)
        usedOn(10100, 1, 300 * mib)
        val activity = openCalculator()
        assertNotEquals("0.00 GB", text(activity, R.id.primary_circle_title_label))

        pick(activity, R.id.until_date_input, day(0))
        activity.findViewById<EditText>(R.id.from_date_input).setText("")
        calculate(activity)
        // An empty field makes the range start and end now: nothing used, one day.
        assertEquals("0.00 GB", text(activity, R.id.primary_circle_title_label))
        assertEquals("1 days", text(activity, R.id.primary_circle_subtitle_label))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_data_label).visibility)
    }
}
