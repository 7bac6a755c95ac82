/*
 * Hosts the consumption tab. On creation it checks whether the app holds usage-stats access, then
 * does one of three things: shows a permission dialog, embeds the mobile-data consumption screen,
 * or embeds the plan configurator when no plan is set. Two image tabs switch the embedded screen
 * between mobile and Wi-Fi by replacing the fragment in R.id.container. ConsumptionFragment is
 * created without arguments, so consumptionOf passes the chosen network by writing
 * PlanPreferences.consumptionDataType just before creating it. The first load and each tab switch
 * send analytics events.
 */
package com.veldato.coco.views.consumption

import analytics.AnalyticsEvent
import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.consumption.ConsumptionFragment
import app.helpers.ConnectionType
import app.settings.PlanPreferences
import base.BaseFragment
import com.veldato.coco.utils.NetworkType
import com.veldato.coco.mvvm.ui.screens.consumption.plan.ConfiguratorPlanFragmentMVVM
import com.veldato.coco.mvvm.ui.splash.onboarding.UsagePermissionDialogFragmentMVVM
import com.veldato.datausage.R
import tracking.EventTracker

class ConsumptionMainFragment : BaseFragment() {

    lateinit var mTxtMobile: ImageView
    lateinit var mTxtwifi: ImageView
    /**
     * Returned by getTitleResId; onCreateView sets it to the configurator title when no data plan
     * is configured.
     */
    var mTitleRes = R.string.title_consumo

    override fun getTitleResId(): Int {
        return mTitleRes
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_consumption_main, container, false)

        val context = requireContext()
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val hasUsageAccess: Boolean
        // The API level picks which AppOpsManager call checks the usage-stats op; both return a
        // mode instead of throwing.
        val mode = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.packageName)
        } else {
            appOps.unsafeCheckOpNoThrow("android:get_usage_stats", Process.myUid(), context.packageName)
        }
        // With MODE_DEFAULT the usage access falls back to the permission grant
        if (mode == AppOpsManager.MODE_DEFAULT) {
            hasUsageAccess = context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
        } else {
            // Outside MODE_DEFAULT, only MODE_ALLOWED grants access, so ignored or errored modes
            // deny it.
            hasUsageAccess = mode == AppOpsManager.MODE_ALLOWED
        }
        // Without access only the dialog is shown and nothing is added to the container, though
        // the tab listeners below are still attached.
        if (!hasUsageAccess) {
            val dialog = UsagePermissionDialogFragmentMVVM()
            dialog.show(childFragmentManager, null)
        } else if (PlanPreferences.dataPlanConfigured) {
            val networkType = NetworkType.MOBILE
            addFragment(R.id.container, consumptionOf(networkType))
            trackAnalytics(AnalyticsEvent.TRE_MOBILE_CONSUMPTION, "CONSUMPTION_TYPE")
            mTitleRes = R.string.title_consumo
        } else {
            addFragment(R.id.container, ConfiguratorPlanFragmentMVVM())
            mTitleRes = R.string.fragment_consumo_configure
        }

        // The listeners are attached in every branch, so a tap replaces whatever the container
        // holds, including the configurator.
        mTxtMobile = root.findViewById(R.id.txtMobile)
        mTxtwifi = root.findViewById(R.id.txtWifi)
        mTxtMobile.setOnClickListener { updateSelection(it) }
        mTxtwifi.setOnClickListener { updateSelection(it) }

        trackAnalytics(AnalyticsEvent.TRE_TAB_CONSUMPTION, "CONSUMPTION_TAB")

        return root
    }

    fun updateSelection(selectedView: View) {
        // The clicked view is compared by identity with txtMobile looked up again in the
        // fragment's view; any other view, or a null root view, counts as Wi-Fi.
        val isMobile = selectedView == view?.findViewById<View>(R.id.txtMobile)
        if (isMobile) {
            // The selected tab is tinted text_color_permission and the other circle_shadow_dark.
            mTxtMobile.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.text_color_permission)))
            mTxtwifi.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.circle_shadow_dark)))
            replaceFragment(R.id.container, consumptionOf(NetworkType.MOBILE))
        } else {
            mTxtwifi.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.text_color_permission)))
            mTxtMobile.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.circle_shadow_dark)))
            replaceFragment(R.id.container, consumptionOf(NetworkType.WIFI))
        }
        if (isMobile) trackAnalytics(AnalyticsEvent.TRE_MOBILE_CONSUMPTION, "CONSUMPTION_TYPE")
        else trackAnalytics(AnalyticsEvent.TRE_WIFI_CONSUMPTION, "CONSUMPTION_TYPE")
    }

    /** The program's consumption screen, set to show the given network. */
    private fun consumptionOf(networkType: NetworkType): ConsumptionFragment {
        // NetworkType is mapped to ConnectionType by constant name, so valueOf throws
        // IllegalArgumentException if no ConnectionType has that name. Only the ordinal is stored,
        // so reordering ConnectionType changes which network a saved value means.
        PlanPreferences.consumptionDataType = ConnectionType.valueOf(networkType.name).ordinal
        return ConsumptionFragment()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Each call logs a screen event under this class's name with the label, then the event's type.
     */
    fun trackAnalytics(event: AnalyticsEvent, label: String) {
        EventTracker.trackScreen("ConsumptionMainFragment", label)
        EventTracker.trackType(event.type)
    }
}
