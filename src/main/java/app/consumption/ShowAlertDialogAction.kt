/*
 * A no-argument callback, usable wherever a function returning Unit is expected, that logs a
 * plan-configurator screen event with the alert dialog as its source and then navigates to the
 * plan if needed.
 */
package app.consumption

import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import analytics.UiComponent

class ShowAlertDialogAction(
    private val fragment: ConsumptionFragment
) : Function0<Unit> {
    override fun invoke() {
        with(fragment) {
            AnalyticsLogger.logEvent(
                EventType.SCREEN,
                "CONFIGURATOR_PLAN",
                mapOf(
                    "screen_class" to "ConfiguratorPlanFragmentMVVM",
                    AnalyticsParam.SOURCE.getName() to UiComponent.ALERT_DIALOG.getName()
                )
            )

            navigateToPlanIfNeeded()
        }
    }
}
