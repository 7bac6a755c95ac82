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
 * index selects the branch: 0 is plan, 1 is device, and any other value, negatives included, is
 * survey.
 */
class PlanOptionClickListener(private val settingsFragmentMVVM: ProfileSettingsFragmentMVVM,
                              private val index: Int) : Preference.d_2 {
    override fun a(preference: Preference) {
        when(index){
            0 ->
            {
                // Both events fire before the plan action. requireActivity() throws if the
                // fragment is detached, and the cast needs a MainActivityMVVM host.
                AnalyticsLogger.logEvent(EventType.SCREEN, "CONFIGURATOR_PLAN", g_2.E0(
                        f_2("screen_class", "ConfiguratorPlanFragmentMVVM"),
                        f_2(AnalyticsParam.SOURCE.getName(), UiComponent.PROFILE.getName()),
                ))
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).trackEvent(AnalyticsEvent.TRE_PROFILE_OPTION_PLAN, "USER_PROFILE_SETTINGS", "ProfileSettingsFragmentMVVM")
                w0_2.J(settingsFragmentMVVM)
                        .l(
                                R.id.action_plan,
                                null,
                                null,
                        )
            }
            1 -> {
                // This branch sends no AnalyticsLogger screen event, and it tracks only after the
                // device action.
                w0_2.J(settingsFragmentMVVM)
                        .l(
                                R.id.action_device,
                                null,
                                null,
                        )
                (settingsFragmentMVVM.requireActivity() as MainActivityMVVM).trackEvent(AnalyticsEvent.TRE_PROFILE_OPTION_DEVICE_INFO, "USER_PROFILE_SETTINGS", "ProfileSettingsFragmentMVVM")

            }
            else -> {
                // The survey branch records no analytics.
                w0_2.J(settingsFragmentMVVM)
                        .l(
                                R.id.action_survey,
                                null,
                                null,
                        )
            }
        }
    }
}
