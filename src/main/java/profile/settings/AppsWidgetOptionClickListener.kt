package profile.settings

import androidx.preference.Preference
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent
import com.veldato.coco.mvvm.ui.main.MainActivityMVVM
import com.veldato.coco.mvvm.ui.screens.profile.ProfileSettingsFragmentMVVM
import com.veldato.datausage.R
import events.AnalyticsEvent
import oblanex.w0_2
import oa.f_2
import app.indexing.g_2

/**
 * index selects the branch: 0 is excluded apps, 1 is widget, and any other value requests the
 * battery optimisation exemption.
 */
class AppsWidgetOptionClickListener(private val settingsFragmentMVVM: ProfileSettingsFragmentMVVM,
                                    private val index: Int) : Preference.d_2 {
    override fun a(preference: Preference) {
        when(index){
            0 ->
            {
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).trackEvent(AnalyticsEvent.TRE_PROFILE_OPTION_EXCLUDED_APPS, "USER_PROFILE_SETTINGS", "ProfileSettingsFragmentMVVM")
                // Tracking and the screen event both run before the excluded-apps action.
                AnalyticsLogger.logEvent(EventType.SCREEN, "EXCLUDED_APPS", g_2.E0(
                        f_2("screen_class", "ExcludedAppsFragmentMVVM"),
                        f_2(AnalyticsParam.SOURCE.getName(), UiComponent.PROFILE.getName()),
                ))
                w0_2.J(settingsFragmentMVVM)
                        .l(
                                R.id.action_excluded_apps,
                                null,
                                null,
                        )
            }
            1 -> {
                // No AnalyticsLogger screen event here, and tracking runs after the widget action.
                w0_2.J(settingsFragmentMVVM)
                        .l(
                                R.id.action_widget,
                                null,
                                null,
                        )
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).trackEvent(AnalyticsEvent.TRE_PROFILE_OPTION_WIDGETS, "USER_PROFILE_SETTINGS", "ProfileSettingsFragmentMVVM")

            }
            else -> {
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).requestBatteryOptimizationExemption()
                // Logged as a custom event after the exemption request, with only screen_class and
                // no source parameter.
                AnalyticsLogger.logEvent(EventType.CUSTOM_EVENT, "MANAGE_BATTERY_ALERT",
                        g_2.E0(f_2("screen_class", "ProfileSettingsFragmentMVVM")))
            }
        }
    }
}
