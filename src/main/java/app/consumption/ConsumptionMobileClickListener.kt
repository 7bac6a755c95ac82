/*
 * Click handlers for the consumption calculator screen. The mobile handler switches the view model
 * to mobile data, refreshes without reloading and logs the new state of both toggles. The search
 * handler greys the refresh icon, locks the date fields and itself, clears old results and starts
 * a load for the built date range. The two date handlers open the date picker for their own input.
 */
package app.consumption

import android.graphics.PorterDuff
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.veldato.datausage.R
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import app.helpers.ConnectionType
import databinding.CalculatorBinding

class ConsumptionMobileClickListener(
    private val fragment: ConsumptionCalculatorFragment,
    private val binding: CalculatorBinding
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(fragment) {
            viewModel.dataType = ConnectionType.MOBILE
            refreshConsumption(shouldReload = false)

            // Resolves to the binding class's simple name, reported as the screen class in both
            // events.
            val mobileListName = CalculatorBinding::class.java.simpleName

            // Both toggles are logged on each tap, mobile as enabled and Wi-Fi as disabled.
            AnalyticsLogger.logEvent(
                EventType.CUSTOM_EVENT,
                "SELECT_MOBILE",
                mapOf(
                    "screen_class" to mobileListName,
                    AnalyticsParam.ENABLED.getName() to "true",
                )
            )

            AnalyticsLogger.logEvent(
                EventType.CUSTOM_EVENT,
                "SELECT_WIFI",
                mapOf(
                    "screen_class" to mobileListName,
                    AnalyticsParam.ENABLED.getName() to "false",
                )
            )
        }
    }

}

class ConsumptionSearchClickListener(
    private val fragment: ConsumptionCalculatorFragment,
    private val binding: CalculatorBinding
) : View.OnClickListener {
    override fun onClick(v: View) {
        with(binding.circularChart) {
            refreshIcon.imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        fragment.requireContext(),
                        R.color.circle_shadow_dark
                    )
                )
            refreshIcon.imageTintMode = PorterDuff.Mode.SRC_IN
        }
        // The date fields and the tapped view are disabled before the load starts; nothing in this
        // listener enables them again.
        fragment.binding.fromDateContainer.isEnabled = false
        fragment.binding.untilDateContainer.isEnabled = false
        v.isEnabled = false

        // Old results are cleared before the new range is requested.
        fragment.clearResults()

        fragment.viewModel.loadConsumptionData(fragment.buildDateRange())

        // The logged range is read from the view model after the load has been started.
        AnalyticsLogger.logEvent(
            EventType.CUSTOM_EVENT,
            "SEARCH_DATE_RANGE",
            mapOf(
                AnalyticsParam.FROM.getName() to fragment.viewModel.fromDateText,
                AnalyticsParam.UNTIL.getName() to fragment.viewModel.untilDateText,
            )
        )
    }
}

class ConsumptionFromDateClickListener(
    private val fragment: ConsumptionCalculatorFragment,
    private val binding: CalculatorBinding
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Passing the from-date input's id is the only thing that separates this handler from the
        // until-date one.
        fragment.showDatePicker(binding.fromDateInput.id)
    }
}

class ConsumptionUntilDateClickListener(
    private val fragment: ConsumptionCalculatorFragment,
    private val binding: CalculatorBinding
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.showDatePicker(binding.untilDateInput.id)
    }
}
