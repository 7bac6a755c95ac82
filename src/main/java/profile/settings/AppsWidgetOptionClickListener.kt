/*
 * Handles clicks on three profile settings entries, selected by the index given at construction.
 * Index 0 opens excluded apps, 1 opens widgets, and any other value asks for a battery
 * optimisation exemption. Each choice also sends its own analytics events.
 */
package profile.settings

import androidx.preference.Preference
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.coco.mvvm.ui.screens.profile.ProfileSettingsFragmentMVVM
import com.veldato.datausage.R
import analytics.AnalyticsEvent
import androidx.navigation.fragment.NavHostFragment

class AppsWidgetOptionClickListener(private val settingsFragmentMVVM: ProfileSettingsFragmentMVVM,
                                    private val index: Int) : Preference.OnPreferenceClickListener {
    /**
     * Requires the fragment's activity to be a MainActivityMVVM, since the cast throws otherwise.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when(index){
            0 ->
            {
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).trackEvent(AnalyticsEvent.TRE_PROFILE_OPTION_EXCLUDED_APPS, "USER_PROFILE_SETTINGS", "ProfileSettingsFragmentMVVM")
                // Logs the screen view for the destination before navigating to it.
                AnalyticsLogger.logEvent(EventType.SCREEN, "EXCLUDED_APPS", mapOf(
                        Pair("screen_class", "ExcludedAppsFragmentMVVM"),
                        Pair(AnalyticsParam.SOURCE.getName(), UiComponent.PROFILE.getName()),
                ))
                NavHostFragment.findNavController(settingsFragmentMVVM)
                        .navigate(
                                R.id.action_excluded_apps,
                                null,
                                null,
                        )
            }
            // Navigates first and tracks afterwards, the reverse of the order used for index 0.
            1 -> {
                NavHostFragment.findNavController(settingsFragmentMVVM)
                        .navigate(
                                R.id.action_widget,
                                null,
                                null,
                        )
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).trackEvent(AnalyticsEvent.TRE_PROFILE_OPTION_WIDGETS, "USER_PROFILE_SETTINGS", "ProfileSettingsFragmentMVVM")

            }
            else -> {
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).requestBatteryOptimizationExemption()
                // The exemption request itself is handled by the activity; this only records the
                // event.
                AnalyticsLogger.logEvent(EventType.CUSTOM_EVENT, "MANAGE_BATTERY_ALERT",
                        mapOf(Pair("screen_class", "ProfileSettingsFragmentMVVM")))
            }
        }
        // Returning true marks the click as consumed.
        return true
    }
}
