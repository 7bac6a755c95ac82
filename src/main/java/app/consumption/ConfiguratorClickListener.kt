/*
 * Click listeners that log a screen event for the plan configurator and then ask the consumption
 * fragment to navigate to the plan if needed. The two classes differ only in the source value,
 * which tells the analytics which control was tapped.
 */
package app.consumption

import android.view.View
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent

class ConfiguratorClickListener(
    private val fragment: ConsumptionFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
            AnalyticsLogger.logEvent(
                EventType.SCREEN,
                "CONFIGURATOR_PLAN",
                mapOf(
                    "screen_class" to "ConfiguratorPlanFragmentMVVM",
                    AnalyticsParam.SOURCE.getName() to UiComponent.SMALL_ROUND.getName()
                )
            )

            navigateToPlanIfNeeded()
        }
    }
}

/**
 * Same flow as the listener above, but the recharge button is reported as the source.
 */
class RechargePlanClickListener(
    private val fragment: ConsumptionFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
            AnalyticsLogger.logEvent(
                EventType.SCREEN,
                "CONFIGURATOR_PLAN",
                mapOf(
                    "screen_class" to "ConfiguratorPlanFragmentMVVM",
                    AnalyticsParam.SOURCE.getName() to UiComponent.RECHARGE_BUTTON.getName()
                )
            )

            navigateToPlanIfNeeded()
        }
    }
}
