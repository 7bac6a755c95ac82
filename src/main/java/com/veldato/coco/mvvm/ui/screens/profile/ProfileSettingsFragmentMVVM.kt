package com.veldato.coco.mvvm.ui.screens.profile

import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceScreen
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import compat.AppColors
import drawables.DrawableLoader
import app.helpers.FeatureCategory
import app.helpers.PermissionChecker
import inflation.XmlPreferenceInflater
import profile.settings.AppsWidgetOptionClickListener
import profile.settings.PlanOptionClickListener
import app.settings.AlertPreferences
import settings.BatteryPreferences
import tracking.AnalyticsEvent
import util.DBUtil
import com.veldato.coco.mvvm.ui.custom.CustomSeekBarPreference
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R

/**
 * Settings screen built from mvvm_preferences_profile. While started, it listens to the battery
 * and alert preference stores and reacts to their changes by key.
 */
class ProfileSettingsFragmentMVVM : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener{

    lateinit var batteryPreference: Preference

    /**
     * A non-null rootKey must name a nested PreferenceScreen inside the inflated XML, otherwise
     * IllegalArgumentException is thrown.
     */
    override fun h(rootKey: String?) {

        // Before super.onCreate there is no preference manager to inflate into, so this fails fast
        // instead.
        val preferenceManager = preferenceManager
            ?: throw RuntimeException("This should be called after super.onCreate.")
        val context = requireContext()
        preferenceManager.e = true
        val xmlPreferencesInflater = XmlPreferenceInflater(context, preferenceManager)
        val parent = context.resources.getXml(R.xml.mvvm_preferences_profile)
        // The finally block closes the XML parser even when inflation or the cast to
        // PreferenceScreen throws.
        val preferenceScreen = try {
            xmlPreferencesInflater.inflate(parent) as PreferenceScreen
        } finally {
            parent.close()
        }
        val result: Preference? = preferenceScreen.run {
            preferenceScreen.q(preferenceManager)
            val sharedPreferences = preferenceManager.d
            if (sharedPreferences != null) {
                sharedPreferences.apply()
            }
            // This flag is set true before inflation and reset here, after the inflated screen is
            // attached and the editor applied.
            preferenceManager.e = false
            if (rootKey != null) {
                val root = preferenceScreen.F(rootKey)
                if (root !is PreferenceScreen) {
                    throw IllegalArgumentException("Preference object with key ${rootKey} is not a PreferenceScreen")
                }
                root
            } else {
                preferenceScreen
            }
        }
        run {
            // Swap in the new root screen and schedule binding it to the list
            val preferenceManager = preferenceManager
            val newPreferenceScreen = result as PreferenceScreen
            val oldPreferenceScreen: PreferenceGroup? = preferenceManager.g
            var result1 = false
            // Setting the same screen again is a no-op, so nothing is rescheduled.
            if (newPreferenceScreen != oldPreferenceScreen) {
                oldPreferenceScreen?.t()
                preferenceManager.g = newPreferenceScreen
                result1 = true
            }
            if (result1) {
                n = true
                // Message 1 is only queued if one is not already pending, so repeated calls bind
                // at most once.
                if (o && !q.hasMessages(1)) {
                    q.obtainMessage(1).sendToTarget()
                }
            }
        }

        // The XML must contain the battery key, or this throws. The field has to be set here
        // because onSharedPreferenceChanged reads it, and that listener is only registered later
        // in onStart.
        batteryPreference = findPreference(FeatureCategory.BATTERY.keyName)!!
        // The battery entry is visible only while unrestricted battery utilisation is off.
        if (!BatteryPreferences.unrestrictedBatteryUtilisation) {
            // Show the battery entry and tint its icon as a warning
            if (!batteryPreference.F) {
                batteryPreference.F = true
                // Removing the pending callback before posting it again keeps a single queued
                // refresh, even when visibility changes several times in a row.
                val listener = batteryPreference.P
                if (listener != null) {
                    val adapter = listener as PreferenceGroupAdapter
                    adapter.g.removeCallbacks(adapter.h)
                    adapter.g.post(adapter.h)
                }
            }
            // The icon is loaded lazily from its resource id. An id of 0 means there is no icon,
            // so no tint is applied.
            if (batteryPreference.t == null) {
                val iconResId = batteryPreference.s
                if (iconResId != 0) {
                    batteryPreference.t = DrawableLoader.load(batteryPreference.k, iconResId)
                }
            }
            val icon: Drawable? = batteryPreference.t
            if (icon != null) {
                icon.setTint(AppColors.ColorResolver.getColor(requireContext(), R.color.design_default_color_error))
            }
        } else {
            if (batteryPreference.F) {
                batteryPreference.F = false
                val listener = batteryPreference.P
                if (listener != null) {
                    val adapter = listener as PreferenceGroupAdapter
                    adapter.g.removeCallbacks(adapter.h)
                    adapter.g.post(adapter.h)
                }
            }
        }

        // Seed the seek bar from the stored value so the slider matches
        // AlertPreferences.customAlert on open.
        findPreference<CustomSeekBarPreference>(FeatureCategory.CUSTOM_ALERT.keyName)?.apply {
            currentValue = AlertPreferences.customAlert
            z(currentValue)
            m()
        }

        // The same listener classes serve several entries. The integer argument (0, 1, 2) is what
        // distinguishes them.
        findPreference<Preference>(FeatureCategory.CONFIGURATOR_PLAN.keyName)?.apply {
            o = PlanOptionClickListener(this@ProfileSettingsFragmentMVVM, 0)
        }

        findPreference<Preference>(FeatureCategory.EXCLUDED_APPS.keyName)?.apply {
            o = AppsWidgetOptionClickListener(this@ProfileSettingsFragmentMVVM, 0)
        }

        findPreference<Preference>(FeatureCategory.DEVICE_INFO.keyName)?.apply {
            o = PlanOptionClickListener(this@ProfileSettingsFragmentMVVM, 1)
        }

        findPreference<Preference>(FeatureCategory.WIDGET.keyName)?.apply {
            o = AppsWidgetOptionClickListener(this@ProfileSettingsFragmentMVVM, 1)
        }

        findPreference<Preference>(FeatureCategory.SURVEY.keyName)?.apply {
            o = PlanOptionClickListener(this@ProfileSettingsFragmentMVVM, 2)
        }

        batteryPreference.apply {
            o = AppsWidgetOptionClickListener(this@ProfileSettingsFragmentMVVM, 2)
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // This key is compared as a literal string, unlike the other keys, which come from
        // FeatureCategory.
        if (key == "com.veldato.coco.UNRESTRICTED_BATTERY_UTILISATION") {
            val visible = !BatteryPreferences.unrestrictedBatteryUtilisation
            // Only touch visibility and the adapter when the value actually flips.
            if (batteryPreference.F != visible) {
                batteryPreference.F = visible
                val listener = batteryPreference.P
                if (listener != null) {
                    val adapter = listener as PreferenceGroupAdapter
                    adapter.g.removeCallbacks(adapter.h)
                    adapter.g.post(adapter.h)
                }
            }
        } else if (key == FeatureCategory.CYCLE_LIMIT_ALERT.keyName) {

            // update analytics
            (requireActivity() as MainActivityMVVM).trackEvent(
                if (AlertPreferences.cycleLimitAlert) AnalyticsEvent.TRE_PROFILE_OPTION_ALERT_CYCLE_LIMIT_ON else AnalyticsEvent.TRE_PROFILE_OPTION_ALERT_CYCLE_LIMIT_OFF,
                "USER_PROFILE_SETTINGS",
                "ProfileSettingsFragmentMVVM"
            )

            AnalyticsLogger.logEvent(
                EventType.SETTING,
                "ALERT_DATA_LIMIT_CYCLE",
                hashMapOf(AnalyticsParam.ENABLED.getName() to AlertPreferences.cycleLimitAlert.toString())
            )

        } else if (key == FeatureCategory.DATA_PLAN_LIMIT_ALERT.keyName) {

            // update analytics
            (requireActivity() as MainActivityMVVM).trackEvent(
                if (AlertPreferences.dataPlanLimitAlert) AnalyticsEvent.TRE_PROFILE_OPTION_ALERT_DATA_PLAN_LIMIT_ON else AnalyticsEvent.TRE_PROFILE_OPTION_ALERT_DATA_PLAN_LIMIT_OFF,
                "USER_PROFILE_SETTINGS",
                "ProfileSettingsFragmentMVVM"
            )

            AnalyticsLogger.logEvent(
                EventType.SETTING,
                "ALERT_DATA_LIMIT_PLAN",
                hashMapOf(AnalyticsParam.ENABLED.getName() to AlertPreferences.dataPlanLimitAlert.toString())
            )

        } else if (key == FeatureCategory.CUSTOM_ALERT.keyName) {

            // update analytics
            (requireActivity() as MainActivityMVVM).trackEvent(
                if (AlertPreferences.customAlert == 0F) AnalyticsEvent.TRE_PROFILE_OPTION_ALERT_CUSTOM_OFF else AnalyticsEvent.TRE_PROFILE_OPTION_ALERT_CUSTOM_ON,
                "USER_PROFILE_SETTINGS",
                "ProfileSettingsFragmentMVVM"
            )

            AnalyticsLogger.logEvent(
                EventType.SETTING,
                "ALERT_DATA_LIMIT_CUSTOM",
                hashMapOf(
                    AnalyticsParam.ENABLED.getName() to (AlertPreferences.customAlert > 0F).toString(),
                    "value" to AlertPreferences.customAlert.toString()
                )
            )
        } else if (key == FeatureCategory.PERSISTENT_NOTIFICATION.keyName) {

            // ask for the notification permission when the notification is switched on
            val isEnable =
                sharedPreferences.getBoolean(
                    key,
                    false
                )
            if (isEnable) {
                val permission = PermissionChecker.Permission.NOTIFICATIONS
                val hasPermissionsForAndroidS =
                    PermissionChecker.isPermissionGranted(permission)
                // Permission is requested only when switching on and not already granted. The
                // result comes back to the activity under request code 2222.
                if (!hasPermissionsForAndroidS) {
                    ActivityCompat.requestPermissions(
                        (activity as MainActivityMVVM),
                        DBUtil.permissionsFor(permission.toAndroidId())
                            .toTypedArray(),
                        2222
                    )
                    AnalyticsLogger.logEvent(
                        EventType.PERMISSION,
                        "NOTIFICATIONS"
                    )

                }
            }
            // update analytics
            (requireActivity() as MainActivityMVVM).trackEvent(
                if (AlertPreferences.persistentNotification) AnalyticsEvent.TRE_PROFILE_OPTION_PERSISTENT_NOTIFICATION_ON else AnalyticsEvent.TRE_PROFILE_OPTION_PERSISTENT_NOTIFICATION_OFF,
                "USER_PROFILE_SETTINGS",
                "ProfileSettingsFragmentMVVM"
            )

            AnalyticsLogger.logEvent(
                EventType.SETTING,
                "PERSISTENT_NOTIFICATION",
                hashMapOf(AnalyticsParam.ENABLED.getName() to AlertPreferences.persistentNotification.toString())
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Both stores share this one callback and are told apart by key. Changes made while the
        // fragment is stopped are not observed, because onStop unregisters the callback.
        BatteryPreferences.sharedData.registerOnSharedPreferenceChangeListener(this)
        AlertPreferences.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        BatteryPreferences.sharedData.unregisterOnSharedPreferenceChangeListener(this)
        AlertPreferences.preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivityMVVM).setToolbarTitle(R.string.title_your_location)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val wrappedContext = requireContext()
        // force = true makes AppThemePreferences override attributes the theme already defines.
        wrappedContext.getTheme().applyStyle(R.style.AppThemePreferences, true)
        (requireActivity() as MainActivityMVVM).hideNavigationMenu()
    }

    companion object {
        const val NONE = 0
    }

}
