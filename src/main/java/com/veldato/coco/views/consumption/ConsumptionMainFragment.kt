package com.veldato.coco.views.consumption

import analytics.AnalyticsEvent
import analytics.AnalyticsTracker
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
import base.BaseFragment
import com.veldato.coco.CocoApp
import com.veldato.coco.utils.NetworkType
import com.veldato.datausage.R
import configure.ConfigureFragment
import consumptiondetail.ConsumptionFragment
import consumptiondetail.ToggleClickListener
import dialogs.UsageAccessDialog

class ConsumptionMainFragment : BaseFragment() {

    lateinit var mTxtMobile: ImageView
    lateinit var mTxtwifi: ImageView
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
        // The NoThrow variants return a mode instead of throwing. API levels above Q use
        // unsafeCheckOpNoThrow, and Q and below use checkOpNoThrow.
        val mode = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            appOps.checkOpNoThrow("android:get_usage_stats", Process.myUid(), context.packageName)
        } else {
            appOps.unsafeCheckOpNoThrow("android:get_usage_stats", Process.myUid(), context.packageName)
        }
        // With MODE_DEFAULT the usage access falls back to the permission grant
        if (mode == AppOpsManager.MODE_DEFAULT) {
            hasUsageAccess = context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
        } else {
            // Only MODE_ALLOWED grants access. MODE_IGNORED and MODE_ERRORED both deny it.
            hasUsageAccess = mode == AppOpsManager.MODE_ALLOWED
        }
        // Without usage access, no child fragment is added to the container and only the dialog is
        // shown.
        if (!hasUsageAccess) {
            val dialog = UsageAccessDialog()
            dialog.show(childFragmentManager, null)
        } else if (CocoApp.getInstance().isConfigured()!!) {
            val networkType = NetworkType.MOBILE
            addFragment(R.id.container, ConsumptionFragment(networkType))
            trackAnalytics(AnalyticsEvent.TRE_MOBILE_CONSUMPTION, "CONSUMPTION_TYPE")
            // getTitleResId returns whichever title this branch set last.
            mTitleRes = R.string.title_consumo
        } else {
            addFragment(R.id.container, ConfigureFragment(root))
            mTitleRes = R.string.fragment_consumo_configure
        }

        // The toggles are wired in every branch, so a tap can still fill the container when access
        // is missing or setup is incomplete.
        mTxtMobile = root.findViewById(R.id.txtMobile)
        mTxtwifi = root.findViewById(R.id.txtWifi)
        mTxtMobile.setOnClickListener(ToggleClickListener(this, 0))
        mTxtwifi.setOnClickListener(ToggleClickListener(this, 1))

        trackAnalytics(AnalyticsEvent.TRE_TAB_CONSUMPTION, "CONSUMPTION_TAB")

        return root
    }

    /**
     * View does not override equals, so this is an identity check. If the fragment's view is null,
     * isMobile is false and the wifi branch runs.
     */
    fun updateSelection(selectedView: View) {
        val isMobile = selectedView == view?.findViewById<View>(R.id.txtMobile)
        if (isMobile) {
            // The selected toggle gets the text_color_permission tint and the other gets
            // circle_shadow_dark.
            mTxtMobile.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.text_color_permission)))
            mTxtwifi.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.circle_shadow_dark)))
            // replaceFragment swaps out whatever onCreateView or an earlier toggle put in the
            // container.
            replaceFragment(R.id.container, ConsumptionFragment(NetworkType.MOBILE))
        } else {
            mTxtwifi.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.text_color_permission)))
            mTxtMobile.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.circle_shadow_dark)))
            replaceFragment(R.id.container, ConsumptionFragment(NetworkType.WIFI))
        }
        if (isMobile) trackAnalytics(AnalyticsEvent.TRE_MOBILE_CONSUMPTION, "CONSUMPTION_TYPE")
        else trackAnalytics(AnalyticsEvent.TRE_WIFI_CONSUMPTION, "CONSUMPTION_TYPE")
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Each call logs the screen first and then the event.
     */
    fun trackAnalytics(event: AnalyticsEvent, label: String) {
        AnalyticsTracker.logScreen("ConsumptionMainFragment", label)
        AnalyticsTracker.logEvent(event.type)
    }
}
