/*
 * Two click handlers for the consumption screen. One logs a plan-configurator screen event with
 * the alert message as its source and then navigates to the plan if needed. The other logs a
 * profile settings event from the screen icon button and navigates straight through the profile
 * action.
 */
package app.consumption

import android.view.View
import androidx.navigation.fragment.findNavController
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent
import com.veldato.datausage.R

class GoToPlanClickListener(
    private val fragment: ConsumptionFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
            AnalyticsLogger.logEvent(
                EventType.SCREEN,
                "CONFIGURATOR_PLAN",
                mapOf(
                    "screen_class" to "ConfiguratorPlanFragmentMVVM",
                    AnalyticsParam.SOURCE.getName() to UiComponent.ALERT_MESSAGE.getName()
                )
            )

            navigateToPlanIfNeeded()
        }
    }
}

class GoToSettingsClickListener(
    private val fragment: ConsumptionFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
            AnalyticsLogger.logEvent(
                EventType.SCREEN,
                "PROFILE_SETTINGS",
                mapOf(
                    "screen_class" to "ProfileSettingsFragmentMVVM",
                    AnalyticsParam.SOURCE.getName() to UiComponent.SCREEN_ICON_BUTTON.getName()
                )
            )

            // Navigates with no arguments and no navigation options, so the action's own settings
            // apply.
            findNavController().navigate(
                R.id.action_profile,
                null,
                null
            )
        }
    }
}
