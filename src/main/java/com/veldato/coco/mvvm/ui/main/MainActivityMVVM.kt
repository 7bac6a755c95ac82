/*
 * Hosts the app's navigation graph, a side drawer and a bottom navigation view, and routes back
 * presses, permission results and shared-preference changes to the right handlers. onCreate must
 * run first: it builds the view binding, toolbar and drawer, sets the graph, creates the view
 * models, and registers a connectivity receiver that onDestroy unregisters. The preference
 * listener is added in onStart and removed in onDestroy, so changes only arrive between those
 * calls. Fragments and listeners that receive this activity call its public methods to change the
 * title, switch the drawer icon, recolour the bottom navigation and send analytics.
 */
package com.veldato.coco.mvvm.ui.main

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.NavigationMenuItemMVVM
import com.veldato.coco.mvvm.ui.custom.ButtonFont
import com.veldato.coco.mvvm.ui.custom.CustomTextView
import com.veldato.coco.utils.notifications.NotificationType
import com.veldato.datausage.R
import com.veldato.datausage.databinding.MvvmActivityMainBinding
import alerts.AlertSender
import analytics.AnalyticsLogger
import analytics.EventType
import app.consumption.ConsumptionViewModel
import galvodor.GalvoDorViewModel
import app.helpers.NetworkUtils
import app.helpers.PermissionChecker
import app.helpers.PermissionChecker.Permission
import mainscreen.DestinationChangedListener
import mainscreen.DrawerListener
import mainscreen.DrawerToggle
import menu.NavigationMenuAdapter
import receivers.ConnectivityBroadcastReceiver
import recycler.RecyclerItemClickListener
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import analytics.AnalyticsEvent
import tracking.EventTracker
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivityMVVM : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Assigned in onCreate; every method that reads views or the nav controller assumes onCreate
     * has already run.
     */
    lateinit var binding: MvvmActivityMainBinding
    lateinit var navController: NavController
    /**
     * Holds the fragment most recently resumed in supportFragmentManager. The callback is
     * registered non-recursively, so fragments nested inside the NavHostFragment's child manager
     * never land here.
     */
    var currentFragment: Fragment? = null
    lateinit var consumptionViewModel: ConsumptionViewModel
    /**
     * Same class as consumptionViewModel, but fetched under a different key, so it is a separate
     * instance in the same activity ViewModelStore.
     */
    lateinit var consumptionCalculatorViewModel: ConsumptionViewModel
    lateinit var galvoDorViewModel: GalvoDorViewModel
    /**
     * Set to true when either billing-date preference changes; nothing in this class resets it.
     */
    var billingDateChanged = false
    lateinit var reviewManager: ReviewManager
    lateinit var connectivityBroadcastReceiver: ConnectivityBroadcastReceiver

    /**
     * Drawer entries in the order the adapter receives them. The fifth entry has no icon, empty
     * text and true as its third argument; the last two have text but no icon.
     */
    val navigationItems = arrayListOf(
        NavigationMenuItemMVVM(R.drawable.ic_settings_outlined, R.string.title_your_location),
        NavigationMenuItemMVVM(R.drawable.ic_info, R.string.menu_option_about),
        NavigationMenuItemMVVM(R.drawable.ic_mail, R.string.menu_option_doubts),
        NavigationMenuItemMVVM(R.drawable.ic_start, R.string.menu_option_feedback),
        NavigationMenuItemMVVM(null, R.string.empty, true),
        NavigationMenuItemMVVM(null, R.string.menu_option_terms_conditions),
        NavigationMenuItemMVVM(null, R.string.menu_option_privacy)
    )

    /**
     * A result carrying the battery request code is logged and stored here. Any other code is
     * forwarded to each fragment in the NavHostFragment's child manager, or dropped if the first
     * fragment is not a NavHostFragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val navHostFragment = supportFragmentManager.fragments.firstOrNull() as? NavHostFragment

        val permission = Permission.BATTERY

        if (requestCode == permission.requestCode) {
            AnalyticsLogger.logEvent(EventType.PERMISSION, permission.getName())
            // Replaces the true that requestBatteryOptimizationExemption wrote before launching
            // the request with the grant state read now.
            PlanPreferences.unrestrictedBatteryUtilisation =
                PermissionChecker.isPermissionGranted(permission)
        } else {
            navHostFragment?.childFragmentManager?.fragments?.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Check if there are any fragment to handle the back press in the main nav controller.
     * No fragments -> Show the confirm dialog to close the app.
     * There are fragments back stack -> Navigate to the previous
     */
    override fun onBackPressed() {
        // If any branch throws, the activity finishes instead of crashing.
        try {
            when {
                binding.drawerLayout.isDrawerOpen(GravityCompat.START) -> {
                    binding.drawerLayout.closeDrawer(GravityCompat.START)
                }
                // The navigation back stack also holds the graph's own entry, so a size above 2
                // means at least one destination sits above the start destination.
                navController.currentBackStack.value.size > 2 -> {
                    // On the screen titled with the configure string, back goes to the default
                    // activity handling instead of navigateUp.
                    if (binding.header.mainTitle.text == getString(R.string.fragment_consumo_configure)) {
                        super.onBackPressed()
                    } else {
                        navController.navigateUp()
                    }
                }
                else -> {
                    binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                    // showConfirmDialog only shows the dialog when the bottom navigation's
                    // selected item is R.id.consumption. From any other tab at the root, this back
                    // press closes nothing and shows nothing.
                    showConfirmDialog(R.string.exit_title, R.string.exit_message, R.string.yes,
                        R.string.no, R.id.consumption) {
                        super.onBackPressed()
                    }
                }
            }
        } catch (e: Exception) {
            finish()
        }
    }

    /**
     * The binding must exist before setContentView and before anything that touches views.
     * navController must be assigned before the destination listener and before any back press.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MvvmActivityMainBinding.inflate(layoutInflater)

        setContentView(binding.root)

        // ---------- Status barColor --- Navigation bar color ---------- //
        val window = window
        // statusBarColor and navigationBarColor only take effect when the window draws system bar
        // backgrounds and the status bar is not translucent, hence these two flags come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(window.context, R.color.color_fondo_main)
        window.navigationBarColor = ContextCompat.getColor(window.context, R.color.color_fondo_main)

        // Asks for dark status bar icons, drawn over the color_fondo_main background set above.
        WindowInsetsControllerCompat(window,
            window.decorView).isAppearanceLightStatusBars = true

        setSupportActionBar(binding.header.activityMainToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        // -------------------- Drawer menu implementation -------------------- //
        val toggle = DrawerToggle(this, binding.drawerLayout, binding.header.activityMainToolbar)
        // With the drawer indicator off, the toggle shows the ic_menu home-as-up icon, and taps on
        // it go to handleBackPress rather than straight to the drawer.
        toggle.isDrawerIndicatorEnabled = false
        toggle.toolbarNavigationClickListener = View.OnClickListener { handleBackPress() }
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu)

        // Drawer row clicks are detected by this touch listener and passed to DrawerListener; the
        // adapter itself handles no clicks.
        binding.navigationRecycler.addOnItemTouchListener(RecyclerItemClickListener(this,
            DrawerListener(this)))

        binding.navigationRecycler.adapter = NavigationMenuAdapter(navigationItems)
        binding.navigationRecycler.layoutManager = LinearLayoutManager(this)
        binding.navigationRecycler.setHasFixedSize(true)

        toggle.syncState()

        // This version text is written out by hand and also sent with the operators request in
        // onSharedPreferenceChanged.
        val version = getString(R.string.app_name) + " - v 7.2.3"
        binding.appVersionLabel.text = version

        binding.drawerLayout.addDrawerListener(toggle)
        binding.drawerLayout.setScrimColor(ContextCompat.getColor(this,
            R.color.background_light_white_trans))

        // The toolbar navigation click also goes to handleBackPress, so both click paths share one
        // behaviour.
        binding.header.activityMainToolbar.setNavigationOnClickListener { handleBackPress() }

        binding.closeDrawerImage.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
        }
        // -------------------------------------------------------------------- //

        val navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment_container) as NavHostFragment
        val inflater = navHostFragment.navController.navInflater
        // The graph is inflated and set here, with no start arguments, rather than taken from the
        // layout.
        val graph = inflater.inflate(R.navigation.mvvm_nav_graph)
        navHostFragment.navController.setGraph(graph, null)

        navController = navHostFragment.findNavController()
        // Keeps the bottom navigation's selected item in step with the current destination;
        // showConfirmDialog relies on that selected id.
        binding.navView.setupWithNavController(navHostFragment.findNavController())

        // The key becomes "ConsumptionViewModel_consumptionViewModel"; the calculator copy below
        // uses its own suffix, so the two never share an instance.
        consumptionViewModel = ViewModelProvider(this)
            .get(ConsumptionViewModel::class.java.simpleName +
                    "_consumptionViewModel", ConsumptionViewModel::class.java)
        consumptionCalculatorViewModel = ViewModelProvider(this)
            .get(ConsumptionViewModel::class.java.simpleName +
                    "_consumptionCalculatorViewModel", ConsumptionViewModel::class.java)

        galvoDorViewModel = ViewModelProvider(this)[GalvoDorViewModel::class.java]
        navController.addOnDestinationChangedListener(DestinationChangedListener(this))

        supportFragmentManager.registerFragmentLifecycleCallbacks(object :
            FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                currentFragment = f
            }
        }, false)

        val mPackageManager = packageManager as PackageManager
        val mPackageName = packageName

        // Enables the Play Core dialog wrapper activity in this package at runtime. DONT_KILL_APP
        // keeps the process alive while the component state changes.
        val mComponentName = ComponentName(mPackageName,
            "com.google.android.play.core.common.PlayCoreDialogWrapperActivity")

        val status = PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        val flag = PackageManager.DONT_KILL_APP

        mPackageManager.setComponentEnabledSetting(mComponentName, status, flag)
        // Falls back to the activity itself if applicationContext is null.
        reviewManager = ReviewManagerFactory.create(this.applicationContext ?: this)
        connectivityBroadcastReceiver = ConnectivityBroadcastReceiver()

        // Registered for the whole activity lifetime; the matching unregisterReceiver is in
        // onDestroy.
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(connectivityBroadcastReceiver, intentFilter)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 2222 is the notification permission request. If granted, the persistent
        // notification is scheduled; if not, its preference is turned off. The permission is
        // logged in both cases.
        if (requestCode == 2222) {
            val permission = Permission.NOTIFICATIONS
            if (PermissionChecker.isPermissionGranted(permission)) {
                AlertSender.scheduleNotification(NotificationType.PERSISTENT_NOTIFICATION)
            } else {
                AlertPreferences.persistentNotification = false
            }
            AnalyticsLogger.logEvent(EventType.PERMISSION, permission.getName())
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        when (key) {
            "com.veldato.coco.START_BILLING_DATE", "com.veldato.coco.END_BILLING_DATE" -> {
                billingDateChanged = true
            }
            "com.veldato.coco.CONNECTED_BY_WIFI_SPK" -> {
                if (PlanPreferences.connectedByWifi) {
                    // The network request runs on the IO dispatcher, off the main thread, and its
                    // response is not used; a failed request is dropped.
                    lifecycle.coroutineScope.launch(Dispatchers.IO) {
                        try {
                            // Sends the device id, package name, the same hard-coded version shown
                            // in the drawer, the connection type name and the MCC.
                            CocoApp.getInstance().veldatoCRMService.getOperators(
                                CocoApp.getInstance().netDeviceId,
                                "com.veldato.datausage",
                                "7.2.3",
                                NetworkUtils.connectionType.name,
                                NetworkUtils.getMcc())
                                .execute()
                        } catch (e: IOException) {
                        }
                    }
                }

                // Runs whether connectedByWifi is now true or false; only the network request
                // above depends on it.
                CocoApp.getInstance().startupInitializer.refresh()
            }
            "consumption.data.type" -> {
                // Both view model instances are refreshed, so the consumption screen and the
                // calculator show the same data type.
                consumptionViewModel.refreshDataType()
                consumptionCalculatorViewModel.refreshDataType()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Preference changes reach this activity only after onStart has registered it, until
        // onDestroy lets it go.
        PlanPreferences.sharedData.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Builds a one-off custom alert from mvvm_alert_dialog. The first button dismisses the dialog
     * before running onFirstAction. The second button runs its action before dismissing.
     */
    private fun showConfirmDialog(@StringRes title: Int, @StringRes message: Int,
                                  @StringRes firstText: Int, @StringRes secondText: Int?, @IdRes
                                  fragmentDestinationId: Int,
                                  secondaryButtonAction: () -> Unit = {},
                                  onFirstAction: () -> Unit) {
        val dialog = Dialog(this)
        val view = View.inflate(this, R.layout.mvvm_alert_dialog, null)
        val titleLabel = view.findViewById<CustomTextView>(R.id.title_label)
        val messageLabel = view.findViewById<CustomTextView>(R.id.message_label)
        val firstButton = view.findViewById<ButtonFont>(R.id.primary_button)
        val secondButton = view.findViewById<ButtonFont>(R.id.secondary_button)

        dialog.setContentView(view)

        val app = CocoApp.getInstance()
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Width is 90% of the screen width from app resources, e.g. 1080 px gives 972 px;
            // height wraps the content.
            setLayout((app.resources.displayMetrics.widthPixels * 0.90).toInt(),
                WindowManager.LayoutParams.WRAP_CONTENT)
        }

        titleLabel.setText(title)
        messageLabel.setText(message)
        firstButton.setText(firstText)
        firstButton.setOnClickListener {
            dialog.dismiss()
            onFirstAction()
        }

        // When secondText is null, the second button keeps whatever visibility the layout gives it
        // and gets no listener.
        secondText?.let {
            secondButton.visibility = View.VISIBLE
            secondButton.setText(secondText)
            secondButton.setOnClickListener {
                secondaryButtonAction()
                dialog.dismiss()
            }
        }

        // The dialog is built every time but shown only when the bottom navigation's selected item
        // equals fragmentDestinationId.
        if (binding.navView.selectedItemId == fragmentDestinationId) dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Undoes the registrations made in onCreate and onStart.
        this.unregisterReceiver(connectivityBroadcastReceiver)
        PlanPreferences.sharedData.unregisterOnSharedPreferenceChangeListener(this)
    }

    fun requestBatteryOptimizationExemption() {
        val intent = Intent().apply {
            action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            data = Uri.fromParts("package", packageName, null)
        }

        // Stores true before the user answers; onActivityResult then overwrites it with the actual
        // grant state when the battery request code returns.
        PlanPreferences.unrestrictedBatteryUtilisation = true
        AnalyticsLogger.logEvent(EventType.PERMISSION, Permission.BATTERY.name)
        // The result comes back to onActivityResult under Permission.BATTERY.requestCode.
        startActivityForResult(intent, Permission.BATTERY.requestCode)
    }

    /**
     * Handles three cases. An open drawer is closed. A hidden bottom navigation (set by
     * hideNavigationMenu, which also shows the chevron icon) means a normal back. Otherwise the
     * drawer opens, matching the ic_menu icon.
     */
    fun handleBackPress() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) binding.drawerLayout.closeDrawer(
            GravityCompat.START)
        else if (binding.navView.visibility != View.VISIBLE) super.onBackPressed()
        else binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    fun setToolbarTitle(@StringRes title: Int) {
        binding.header.mainTitle.text = getString(title)
    }

    /**
     * Pairs the hidden bottom navigation with the chevron icon; handleBackPress reads this
     * visibility to choose back over opening the drawer.
     */
    fun hideNavigationMenu() {
        binding.navView.visibility = View.GONE
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_chevron_left)
    }

    fun showNavigationMenu() {
        binding.navView.visibility = View.VISIBLE
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)
    }

    fun applyNavigationColors() {
        // ColorStateList uses the first state set that matches. Checked items get colorAccent, and
        // all others fall to the unchecked entry with background_light.
        val colorStates = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked))

        val colors = intArrayOf(ContextCompat.getColor(this, R.color.colorAccent),
            ContextCompat.getColor(this, R.color.background_light))

        binding.navView.itemTextColor = ColorStateList(colorStates, colors)
        binding.navView.itemIconTintList = ColorStateList(colorStates, colors)
    }

    fun applyErrorNavigationColors() {
        val colorStates = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked))

        // Same state order as applyNavigationColors, but checked items use the error colour
        // instead of the accent.
        val colors = intArrayOf(
            ContextCompat.getColor(this, R.color.design_default_color_error),
            ContextCompat.getColor(this, R.color.background_light))

        binding.navView.itemTextColor = ColorStateList(colorStates, colors)
        binding.navView.itemIconTintList = ColorStateList(colorStates, colors)
    }

    /**
     * The screen name defaults to "MainActivityMVVM" when from is null; eventParam is passed
     * through as given.
     */
    fun trackEvent(eventType: AnalyticsEvent, eventParam: String? = null,
                   from: String? = null) {
        EventTracker.trackScreen(from ?: MainActivityMVVM::class.java.simpleName, eventParam)
        EventTracker.trackType(eventType.type)
    }

    fun trackLeftMenuEvent(event: AnalyticsEvent) {
        // "LEFT_SIDE_MENU" goes in as eventParam, not as from, so the screen name stays
        // "MainActivityMVVM".
        trackEvent(event, "LEFT_SIDE_MENU")
    }

    companion object {
        const val defaultValue = 0
    }
}
