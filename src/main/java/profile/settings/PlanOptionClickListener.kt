/*
 * Handles clicks on three profile settings entries, chosen by the index given at construction.
 * Index 0 opens the plan configurator, 1 opens device info, and any other index opens the survey.
 * Only the first two send analytics events.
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

class PlanOptionClickListener(private val settingsFragmentMVVM: ProfileSettingsFragmentMVVM,
                              private val index: Int) : Preference.OnPreferenceClickListener {
    /**
     * Casting the fragment's activity to MainActivityMVVM throws when the fragment is hosted
     * elsewhere.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when(index){
            0 ->
            {
                // Logs the configurator screen view and tracks the option before navigating.
                AnalyticsLogger.logEvent(EventType.SCREEN, "CONFIGURATOR_PLAN", mapOf(
                        Pair("screen_class", "ConfiguratorPlanFragmentMVVM"),
                        Pair(AnalyticsParam.SOURCE.getName(), UiComponent.PROFILE.getName()),
                ))
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).trackEvent(AnalyticsEvent.TRE_PROFILE_OPTION_PLAN, "USER_PROFILE_SETTINGS", "ProfileSettingsFragmentMVVM")
                NavHostFragment.findNavController(settingsFragmentMVVM)
                        .navigate(
                                R.id.action_plan,
                                null,
                                null,
                        )
            }
            1 -> {
                NavHostFragment.findNavController(settingsFragmentMVVM)
                        .navigate(
                                R.id.action_device,
                                null,
                                null,
                        )
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).trackEvent(AnalyticsEvent.TRE_PROFILE_OPTION_DEVICE_INFO, "USER_PROFILE_SETTINGS", "ProfileSettingsFragmentMVVM")

            }
            else -> {
                // This fallback sends no analytics event.
                NavHostFragment.findNavController(settingsFragmentMVVM)
                        .navigate(
                                R.id.action_survey,
                                null,
                                null,
                        )
            }
        }
        // Returning true tells the preference framework that the click was handled.
        return true
    }
}
