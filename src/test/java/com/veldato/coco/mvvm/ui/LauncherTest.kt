package com.veldato.coco.mvvm.ui

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.settings.PlanPreferences
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.coco.mvvm.ui.splash.SplashActivityMVVM
import com.veldato.datausage.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.FakeNetworkStats

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun usageAccess(mode: Int) = shadowOf(app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    @Test
    fun firstStartShowsTheDataNoticeAndTheGrantOpensTheMainScreen() {
        FakeNetworkStats().install()
        usageAccess(AppOpsManager.MODE_DEFAULT)
        val splash = Robolectric.buildActivity(SplashActivityMVVM::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val host = splash.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        assertEquals(R.id.data_notice, host.navController.currentDestination!!.id)

        splash.findViewById<View>(R.id.allow_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.permissions_group, host.navController.currentDestination!!.id)

        // The system answers the permission request; the usage-access dialog follows. 2.6 s into
        // it the switch animation stands alone above the texts.
        splash.findViewById<View>(R.id.accept_permissions_button).performClick()
        val request = shadowOf(splash).lastRequestedPermission
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600))
        val dialog = ShadowDialog.getLatestDialog()
        fun top(id: Int) = IntArray(2).also { dialog.findViewById<View>(id).getLocationInWindow(it) }[1]
        val pill = dialog.findViewById<View>(R.id.switch_animation)
        assertTrue(pill.isShown && dialog.findViewById<View>(R.id.allowed_label).isShown)
        assertTrue(top(R.id.switch_animation) + pill.height <= top(R.id.allowed_label))

        // The user turns usage access on in the settings; the system tells the watcher.
        usageAccess(AppOpsManager.MODE_ALLOWED)
        splash.opChangedListener.onOpChanged(AppOpsManager.OPSTR_GET_USAGE_STATS, app.packageName)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivityMVVM::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(PlanPreferences.dataPlanConfigured)
        assertEquals(5 * 1024 * 1024 * 1024L, PlanPreferences.dataPlanQuantityLimit)
    }

    @Test
    fun startWithUsageAccessOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivityMVVM::class.java).setup().get()
        assertEquals(MainActivityMVVM::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertFalse(PlanPreferences.dataPlanConfigured)
        assertEquals(1, PlanPreferences.launches)
    }

    @Test
    fun wifiWithTheCrmOutOfReachKeepsTheAppRunning() {
        val failures = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failures += e }
        try {
            Robolectric.buildActivity(MainActivityMVVM::class.java).setup()
            shadowOf(Looper.getMainLooper()).idle()
            // The phone joins a Wi-Fi network; the CRM at this machine does not answer.
            PlanPreferences.connectedByWifi = true
            Thread.sleep(2_000)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(emptyList<Throwable>(), failures)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    @Test
    fun backAtTheRootAsksToExit() {
        val main = Robolectric.buildActivity(MainActivityMVVM::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The system calls onBackPressed for the back key.
        main.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.exit_title), dialog.findViewById<TextView>(R.id.title_label).text)
        dialog.findViewById<View>(R.id.primary_button).performClick()
        assertTrue(main.isFinishing)
    }
}
