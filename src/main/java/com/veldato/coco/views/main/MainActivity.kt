/*
 * Hosts the app's main screen: a toolbar with a start-side navigation drawer whose menu is a
 * RecyclerView, and a bottom navigation bar tied to the nav graph inside the NavHostFragment.
 * onCreate builds this UI. It then clears the connectivity table on a background coroutine and,
 * after that finishes, enqueues the periodic NetworkReporterWorker. When the stored launch count
 * is exactly two, it requests an in-app review. An AppOps listener restarts the activity with
 * LOAD_CONSUMPTION set once a watched op changes, and activity results are passed down to the nav
 * host's child fragments.
 */
package com.veldato.coco.views.main

import analytics.AnalyticsEvent
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.veldato.coco.CocoApp
import com.veldato.coco.utils.NetworkReporterWorker
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.datausage.R
import com.ixvoza.netperformx.NetPerformDataX
import drawer.BaseDrawerActivity
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mainscreen.DrawerListener
import menu.NavigationMenuAdapter
import recycler.RecyclerItemClickListener
import tracking.EventTracker

class MainActivity : BaseDrawerActivity() {

    /**
     * SupervisorJob keeps the scope alive if one launched child fails; onDestroy cancels it.
     */
    private val job = SupervisorJob()
    /**
     * Launched coroutines run on Dispatchers.IO, so the database call and the WorkManager setup
     * stay off the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Must be assigned before opChangedListener is registered, because the callback dereferences
     * it with !!.
     */
    var appOpsManager: AppOpsManager? = null
    /**
     * Guard that limits the permission-granted restart to one per activity instance, even if
     * several op changes arrive.
     */
    var usageGranted: Boolean = false

    /**
     * Registered as a property because launchers must be registered before the activity reaches
     * STARTED. Its result callback is empty, so any returned result is dropped.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    private val opChangedListener = object : AppOpsManager.OnOpChangedListener {
        override fun onOpChanged(op: String, packageName: String) {
            // Unregisters on the first callback, so later op changes for any package are no longer
            // delivered.
            appOpsManager!!.stopWatchingMode(this)
            if (!usageGranted) {
                usageGranted = true
                CocoApp.getInstance().onUsagePermissionGranted()
                println("Permission management mOnOpChangedListener: usage permission granted")
                EventTracker.log("MainActivity - ConsumptionPermissionPesult", "6_USAGE_PERMISSION_ALLOWED")
                EventTracker.trackType(AnalyticsEvent.TRE_PERMISSION_USAGE_GRANTED.type)
                val intent = Intent(this@MainActivity, MainActivity::class.java)
                // NEW_TASK together with CLEAR_TASK discards the current task, so the new
                // MainActivity becomes the only activity and receives LOAD_CONSUMPTION=true.
                // finish() then ends this instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("LOAD_CONSUMPTION", true)
                this@MainActivity.startActivity(intent)
                this@MainActivity.finish()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        drawerLayout = findViewById(R.id.drawer_layout)
        mTxtAppVersion = findViewById<CustomTextView>(R.id.txtAppVersion)
        val toolbar: Toolbar = findViewById(R.id.activity_main_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<RecyclerView>(R.id.navigation_rv).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.navigation_rv).setHasFixedSize(true)

        val versionNumber = this.getString(R.string.app_name) + " - v 6.4.6"
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val deviceIdClean = "did: ${deviceId.replace("[^a-zA-Z0-9.-]", "_")}"
        println(deviceIdClean)
        mTxtAppVersion.text = versionNumber

        val toggle = object : ActionBarDrawerToggle(
            this,
            drawerLayout,
            findViewById(R.id.activity_main_toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }
        }

        // With the drawer indicator off, the toolbar shows the ic_menu drawable set below. Taps on
        // it go to toolbarNavigationClickListener, which opens the start drawer.
        toggle.isDrawerIndicatorEnabled = false
        toggle.toolbarNavigationClickListener = View.OnClickListener {
            drawerLayout?.openDrawer(GravityCompat.START)
        }
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu)
        drawerLayout?.addDrawerListener(toggle)
        drawerLayout?.setScrimColor(ContextCompat.getColor(this, R.color.background_light_white_trans))
        // Applies the indicator settings to the toolbar now that the toggle is attached as a
        // drawer listener.
        toggle.syncState()

        // The nav controller and drawer are passed as lambdas rather than values, so they are
        // evaluated only when DrawerListener calls them.
        findViewById<RecyclerView>(R.id.navigation_rv).addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                DrawerListener({ findNavController(R.id.nav_host_fragment) }, { drawerLayout })
            )
        )
        adapter = NavigationMenuAdapter(navigationItems)
        findViewById<RecyclerView>(R.id.navigation_rv).adapter = adapter
        adapter.notifyDataSetChanged()

        // Replaces the toolbar's navigation click handler as well, again opening the start drawer.
        findViewById<Toolbar>(R.id.activity_main_toolbar).setNavigationOnClickListener {
            drawerLayout?.openDrawer(GravityCompat.START)
        }
        findViewById<ImageView>(R.id.imgCloseDrawer).setOnClickListener {
            drawerLayout?.closeDrawer(GravityCompat.START)
        }

        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment

        val navController = navHostFragment.navController
        val inflater = navController.navInflater
        // The graph is inflated and set explicitly, with null arguments for the start destination.
        val graph = inflater.inflate(R.navigation.nav_graph)
        navHostFragment.navController.setGraph(graph, null)

        val navController2 = findNavController(R.id.nav_host_fragment)

        // Matches bottom menu item ids to destination ids in the graph, so a tap navigates there
        // and the selected item follows navigation changes.
        navView.setupWithNavController(navController2)

        NetPerformDataX(this)

        // Runs the database task off the main thread, then schedules the periodic network report
        scope.launch {
            withContext(Dispatchers.IO) {
                // withContext suspends until the delete finishes, so the worker is only enqueued
                // after the connectivity rows are gone.
                CocoApp.getInstance().localDB.getAppDao().deleteConnectivity()
            }
            val workManager = WorkManager.getInstance(this@MainActivity)
            // 15 minutes, the shortest interval WorkManager allows for periodic work.
            val workRequest = PeriodicWorkRequest.Builder(
                NetworkReporterWorker::class.java,
                PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS,
                TimeUnit.MILLISECONDS
            ).build()
            // A unique name with REPLACE cancels any NetworkReporterWorker already scheduled under
            // that name and enqueues this one. Each onCreate therefore leaves exactly one
            // schedule, restarted from now.
            workManager.enqueueUniquePeriodicWork(
                "NetworkReporterWorker",
                ExistingPeriodicWorkPolicy.REPLACE,
                workRequest
            )
        }

        val sharedPref: SharedPreferences =
            getSharedPreferences("CocoSharedData", Context.MODE_PRIVATE)
        // Asks for an in-app review once the app has been launched twice
        if (sharedPref.getInt("com.veldato.coco.LAUNCHES", 0) == 2) {
            // Runs only when the stored count equals 2; a missing key reads as 0, so first
            // launches skip it. The Play Core dialog wrapper activity is enabled first, and
            // DONT_KILL_APP keeps the process alive while the component state changes.
            packageManager.setComponentEnabledSetting(
                ComponentName(packageName, "com.google.android.play.core.common.PlayCoreDialogWrapperActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )

            val manager = ReviewManagerFactory.create(this)
            val request = manager.requestReviewFlow()
            // The review flow is launched only if the request task succeeds. On failure nothing
            // happens and no error is reported.
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    manager.launchReviewFlow(this, task.result)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forward the result to the fragments hosted by the NavHostFragment
        val navHostFragment = supportFragmentManager.fragments.first() as? NavHostFragment
        // Results reach only fragments in the nav host's child manager. If the first top-level
        // fragment is not a NavHostFragment, the safe cast yields null and nothing is forwarded.
        navHostFragment?.let {
            it.childFragmentManager.fragments.forEach { frag ->
                frag.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the job stops the delete-then-enqueue coroutine if it is still running. Work
        // already enqueued stays scheduled with WorkManager.
        job.cancel()
    }

    companion object {
        const val DEFAULT_ZERO = 0
    }

}
