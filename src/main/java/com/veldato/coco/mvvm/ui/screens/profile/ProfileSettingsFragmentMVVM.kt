/*
 * Builds the profile settings screen from a preference XML resource, attaches click handlers to
 * its entries and reacts to changes in two shared preference stores. onCreatePreferences inflates
 * the screen, shows or hides the battery entry from PlanPreferences, seeds the custom alert slider
 * from AlertPreferences and assigns each entry a listener plus an index. From onStart to onStop
 * the fragment listens on both stores; onSharedPreferenceChanged then toggles the battery entry,
 * or reports alert and notification switches to the host activity and AnalyticsLogger. The host
 * activity must be MainActivityMVVM, because several methods cast to it.
 */
package com.veldato.coco.mvvm.ui.screens.profile

import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import app.helpers.FeatureCategory
import app.helpers.PermissionChecker
import profile.settings.AppsWidgetOptionClickListener
import profile.settings.PlanOptionClickListener
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import analytics.AnalyticsEvent
import com.veldato.coco.views.customViews.CustomSeekBarPreference
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.datausage.R

/**
 * The fragment is itself the change listener, so onStart and onStop can register and unregister
 * this same instance on both stores.
 */
class ProfileSettingsFragmentMVVM : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Assigned in onCreatePreferences and used again in onSharedPreferenceChanged to change
     * visibility without a second lookup.
     */
    lateinit var batteryPreference: Preference

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.mvvm_preferences_profile, rootKey)

        // The !! throws if the XML has no entry under this key, while the other entries below use
        // ?. and are simply skipped when missing.
        batteryPreference = findPreference(FeatureCategory.BATTERY.keyName)!!
        if (!PlanPreferences.unrestrictedBatteryUtilisation) {
            // Show the battery entry and tint its icon as a warning
            batteryPreference.isVisible = true
            val icon: Drawable? = batteryPreference.icon
            if (icon != null) {
                icon.setTint(ContextCompat.getColor(requireContext(), R.color.design_default_color_error))
            }
        } else {
            batteryPreference.isVisible = false
        }

        // Copies the stored custom alert value into the slider, writes it back as a float under
        // the slider's key, and redraws it with notifyChanged; a stored 0F shows the slider at 0.
        findPreference<CustomSeekBarPreference>(FeatureCategory.CUSTOM_ALERT.keyName)?.apply {
            currentValue = AlertPreferences.customAlert
            persistFloat(currentValue)
            notifyChanged()
        }

        findPreference<Preference>(FeatureCategory.CONFIGURATOR_PLAN.keyName)?.apply {
            // One listener class serves several entries, and the integer picks the option:
            // PlanOptionClickListener gets 0 plan, 1 device info, 2 survey;
            // AppsWidgetOptionClickListener gets 0 excluded apps, 1 widget, 2 battery.
            onPreferenceClickListener = PlanOptionClickListener(this@ProfileSettingsFragmentMVVM, 0)
        }

        findPreference<Preference>(FeatureCategory.EXCLUDED_APPS.keyName)?.apply {
            onPreferenceClickListener = AppsWidgetOptionClickListener(this@ProfileSettingsFragmentMVVM, 0)
        }

        findPreference<Preference>(FeatureCategory.DEVICE_INFO.keyName)?.apply {
            onPreferenceClickListener = PlanOptionClickListener(this@ProfileSettingsFragmentMVVM, 1)
        }

        findPreference<Preference>(FeatureCategory.WIDGET.keyName)?.apply {
            onPreferenceClickListener = AppsWidgetOptionClickListener(this@ProfileSettingsFragmentMVVM, 1)
        }

        findPreference<Preference>(FeatureCategory.SURVEY.keyName)?.apply {
            onPreferenceClickListener = PlanOptionClickListener(this@ProfileSettingsFragmentMVVM, 2)
        }

        // The battery entry is wired through the field, which was already found non-null above.
        batteryPreference.apply {
            onPreferenceClickListener = AppsWidgetOptionClickListener(this@ProfileSettingsFragmentMVVM, 2)
        }
    }

    /**
     * Change events from both stores arrive here, and only five keys are handled. The alert
     * branches read the new value back from AlertPreferences rather than from the given
     * SharedPreferences.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // The battery key is matched as a literal string; when unrestricted use turns true the
        // entry is hidden, and when it turns false the entry is shown again.
        if (key == "com.veldato.coco.UNRESTRICTED_BATTERY_UTILISATION") {
            val visible = !PlanPreferences.unrestrictedBatteryUtilisation
            batteryPreference.isVisible = visible
        } else if (key == FeatureCategory.CYCLE_LIMIT_ALERT.keyName) {

            // update analytics
            (requireActivity() as MainActivityMVVM).trackEvent(
                if (AlertPreferences.cycleLimitAlert) AnalyticsEvent.TRE_PROFILE_OPTION_ALERT_CYCLE_LIMIT_ON else AnalyticsEvent.TRE_PROFILE_OPTION_ALERT_CYCLE_LIMIT_OFF,
                "USER_PROFILE_SETTINGS",
                "ProfileSettingsFragmentMVVM"
            )

            // Every alert change is recorded twice: once through the activity's trackEvent and
            // once here, with enabled sent as the string "true" or "false".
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

            // For example, a customAlert of 2.5F sends enabled "true" and value "2.5".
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
            // The switch state is read directly from the store that fired, with false as the
            // default.
            if (isEnable) {
                val permission = PermissionChecker.Permission.NOTIFICATIONS
                val hasNotificationPermission =
                    PermissionChecker.isPermissionGranted(permission)
                if (!hasNotificationPermission) {
                    // The user's answer comes back to the activity's permission result callback
                    // under request code 2222.
                    ActivityCompat.requestPermissions(
                        (activity as MainActivityMVVM),
                        listOf(permission.toAndroidId())
                            .toTypedArray(),
                        2222
                    )
                    // This event is logged when the request is made, whatever the user then
                    // answers.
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

            // Tracking runs for both on and off, after any permission request above.
            AnalyticsLogger.logEvent(
                EventType.SETTING,
                "PERSISTENT_NOTIFICATION",
                hashMapOf(AnalyticsParam.ENABLED.getName() to AlertPreferences.persistentNotification.toString())
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // SharedPreferences holds its listeners weakly, so registering the fragment itself keeps a
        // reachable reference while it is started.
        PlanPreferences.sharedData.registerOnSharedPreferenceChangeListener(this)
        AlertPreferences.preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Unregistering must mirror both registrations in onStart, or a stopped fragment would
        // keep receiving callbacks.
        PlanPreferences.sharedData.unregisterOnSharedPreferenceChangeListener(this)
        AlertPreferences.preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * The title is set on every resume, so it comes back after returning from another screen.
     */
    override fun onResume() {
        super.onResume()
        (requireActivity() as MainActivityMVVM).setToolbarTitle(R.string.title_your_location)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val wrappedContext = requireContext()
        // With force set to true, AppThemePreferences overrides attributes already present in the
        // context's theme.
        wrappedContext.getTheme().applyStyle(R.style.AppThemePreferences, true)
        (requireActivity() as MainActivityMVVM).hideNavigationMenu()
    }

    companion object {
        const val NONE = 0
    }

}
