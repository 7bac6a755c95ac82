package com.veldato.coco.mvvm.ui.splash

import android.app.AppOpsManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.helpers.PermissionChecker
import app.helpers.PermissionChecker.Permission
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.coco.mvvm.ui.splash.onboarding.RequestMultiplePermissionsManager
import com.veldato.coco.mvvm.ui.splash.onboarding.UsagePermissionDialogFragmentMVVM
import com.veldato.datausage.R

/**
 * The launcher. With usage access granted it opens the main screen at once; otherwise it runs the
 * onboarding (data notice, permissions, usage access) and opens the main screen once usage access
 * is granted.
 */
class SplashActivityMVVM : AppCompatActivity(), RequestMultiplePermissionsManager {

    var appOpsManager: AppOpsManager? = null

    /**
     * Called when an app op of this package changes while usage access is watched, possibly off the
     * main thread.
     */
    val opChangedListener = AppOpsManager.OnOpChangedListener { _, _ -> runOnUiThread { onUsageAccessChanged() } }

    val usageAccessLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onUsageAccessChanged()
    }

    private val permissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // Usage access comes last, whatever was granted above
        appOpsManager = getSystemService(AppOpsManager::class.java)
        appOpsManager?.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, packageName, opChangedListener)
        UsagePermissionDialogFragmentMVVM().show(supportFragmentManager, "usagePermission")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each start from the launcher counts as a launch (the review request reads the count).
        PlanPreferences.appLaunches += 1
        if (PermissionChecker.isPermissionGranted(Permission.TRAFFIC_AND_USAGE)) {
            openMainScreen()
        } else if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.mvvm_onboarding_nav_graph)
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host)
                .commit()
        }
    }

    override fun requestAllPermissions() {
        permissionsLauncher.launch(PermissionChecker.getMissingPermissions().map { it.toAndroidId() }.toTypedArray())
    }

    /**
     * Handles the grant once: after finish() further calls return at once.
     */
    private fun onUsageAccessChanged() {
        if (isFinishing || !PermissionChecker.isPermissionGranted(Permission.TRAFFIC_AND_USAGE)) return
        appOpsManager?.stopWatchingMode(opChangedListener)
        CocoApp.getInstance().onUsagePermissionGranted()
        openMainScreen()
    }

    private fun openMainScreen() {
        startActivity(Intent(this, MainActivityMVVM::class.java))
        finish()
    }
}
