/*
 * Handles taps on the Wi-Fi toggle. It sets the view model's data type to Wi-Fi, refreshes without
 * reloading and logs both toggle events, with mobile as disabled and Wi-Fi as enabled. This
 * mirrors the mobile handler with the flags swapped.
 */
package app.consumption

import android.view.View
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import app.helpers.ConnectionType
import databinding.CalculatorBinding

class ConsumptionWifiClickListener(
    private val fragment: ConsumptionCalculatorFragment,
    private val binding: CalculatorBinding
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
            viewModel.dataType = ConnectionType.WIFI
            refreshConsumption(shouldReload = false)

            // Simple name of the binding class, reported as the screen class.
            val mobileListName = CalculatorBinding::class.java.simpleName

            AnalyticsLogger.logEvent(
                EventType.CUSTOM_EVENT,
                "SELECT_MOBILE",
                mapOf(
                    "screen_class" to mobileListName,
                    AnalyticsParam.ENABLED.getName() to "false",
                )
            )

            AnalyticsLogger.logEvent(
                EventType.CUSTOM_EVENT,
                "SELECT_WIFI",
                mapOf(
                    "screen_class" to mobileListName,
                    AnalyticsParam.ENABLED.getName() to "true",
                )
            )
        }
    }
}
