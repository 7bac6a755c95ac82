package com.veldato.coco.mvvm.ui.screens.consumption.plan

import android.content.pm.ApplicationInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.FakeNetworkStats

@RunWith(RobolectricTestRunner::class)
class ExcludedAppsTest {

    private lateinit var activity: MainActivityMVVM

    /** This app is preinstalled here, so the user apps are the ones each test installs. */
    @Before
    fun thisAppIsASystemApp() {
        val app = CocoApp.instance
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.apply {
            flags = flags or ApplicationInfo.FLAG_SYSTEM
        }
    }

    private fun install(uid: Int, packageName: String, label: String) {
        FakeNetworkStats().installApp(uid, packageName, label)
        shadowOf(CocoApp.instance.packageManager).setApplicationIcon(packageName, ColorDrawable(0xFF90A4AE.toInt()))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    private fun shownViews(root: View = activity.window.decorView): List<View> =
        if (!root.isShown) emptyList()
        else listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { shownViews(root.getChildAt(it)) } else emptyList()

    private fun tap(text: String) {
        shownViews().filterIsInstance<Button>().single { it.text.toString() == text }.performClick()
        idle()
    }

    /** The main screen, the plan configurator, and its excluded-apps step's button. */
    private fun openExcludedApps() {
        activity = Robolectric.buildActivity(MainActivityMVVM::class.java).setup().get()
        idle()
        activity.navController.navigate(R.id.action_plan)
        idle()
        repeat(3) { tap("Continue") }
        tap("Choose apps")
        waitFor { !activity.findViewById<View>(R.id.loading_container).isShown }
    }

    /** Name and check state of each row shown. */
    private fun rows(): Map<String, Boolean> {
        val list = activity.findViewById<RecyclerView>(R.id.apps_list_recycler)
        return (0 until list.childCount).map { list.getChildAt(it) }.associate {
            it.findViewById<TextView>(R.id.name_label).text.toString() to it.findViewById<CheckBox>(R.id.selected_checkbox).isChecked
        }
    }

    private fun excludedPackages() = runBlocking { CocoApp.instance.localDB.getAppDao().getExcludedApps() }.map { it!!.packageName }.sortedBy { it }

    @Test
    fun checkedAppsAreStoredAsExcluded() {
        install(10101, "com.example.maps", "Maps")
        install(10102, "com.example.music", "Music")
        install(10103, "com.example.news", "News")
        CocoApp.instance.localDB.getAppDao().insertExcludedApp(ExcludedAppEntity(0, "com.example.music", 0L, 1))
        openExcludedApps()

        assertEquals(mapOf("Maps" to false, "Music" to true, "News" to false), rows())

        val list = activity.findViewById<RecyclerView>(R.id.apps_list_recycler)
        (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.name_label).text in setOf("Music", "News") }
            .forEach { it.findViewById<CheckBox>(R.id.selected_checkbox).performClick() }
        activity.findViewById<Button>(R.id.accept_button).performClick()
        waitFor { excludedPackages() == listOf("com.example.news") }

        assertEquals(listOf("com.example.news"), excludedPackages())
        assertEquals(R.id.plan, activity.navController.currentDestination?.id)
    }

    @Test
    fun noUserAppsShowsTheNoDataLabel() {
        openExcludedApps()
        assertTrue(activity.findViewById<View>(R.id.no_data_label).isShown)
        assertTrue(!activity.findViewById<View>(R.id.apps_list_recycler).isShown)
    }
}
