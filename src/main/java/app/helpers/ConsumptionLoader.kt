/*
 * Pins the stored data plan to the current calendar month with a fixed default quota, then asks
 * the SDK for this month's total consumption and posts a successful result to the main thread. The
 * calendar bounds are computed first because the PlanPreferences writes depend on them. The SDK
 * request returns its result directly, so it runs on whichever thread calls loadCurrentMonthUsage.
 */
package app.helpers

import android.content.Context
import android.util.Log
import app.sdk.StartupSdkHelper
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.veldato.coco.CocoApp
import com.veldato.treconesdk.api.model.ConsumptionBucket
import com.veldato.treconesdk.api.util.DefaultDateRanges
import com.veldato.treconesdk.api.util.RequestResult
import com.veldato.treconesdk.utils.DateRange
import java.util.Calendar

object ConsumptionLoader {
    fun loadCurrentMonthUsage(context: Context) {
        // Both calendars start at the current time: start is moved to 00:00:00.000 on day 1 and
        // end to 23:59:59.999 on the month's last day, e.g. 1 Feb 00:00 to 29 Feb 23:59:59.999 in
        // a leap year.
        val startCalendar = Calendar.getInstance()
        val endCalendar = Calendar.getInstance()

        startCalendar.set(Calendar.DAY_OF_MONTH, 1)
        startCalendar[Calendar.HOUR_OF_DAY] = 0
        startCalendar[Calendar.MINUTE] = 0
        startCalendar[Calendar.SECOND] = 0
        startCalendar[Calendar.MILLISECOND] = 0

        val lastDayOfMonth = endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        endCalendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth)
        endCalendar[Calendar.HOUR_OF_DAY] = 23
        endCalendar[Calendar.MINUTE] = 59
        endCalendar[Calendar.SECOND] = 59
        endCalendar[Calendar.MILLISECOND] = 999

        // startCalendar was forced to day 1, so cycleDay is always 1.
        PlanPreferences.cycleDay = startCalendar[Calendar.DAY_OF_MONTH]
        PlanPreferences.dataPlanType = "Recurrente"
        PlanPreferences.periodDays = "${startCalendar.getMaximum(Calendar.DAY_OF_MONTH)}"
        PlanPreferences.startBillingMillis = startCalendar.timeInMillis
        PlanPreferences.endBillingMillis = endCalendar.timeInMillis
        PlanPreferences.planTypeDay = "Mensual"
        // The L on the last factor makes the product a Long: 5 GiB is 5368709120 bytes, which
        // would not fit in an Int.
        PlanPreferences.dataPlanQuantityLimit = 5 * 1024 * 1024 * 1024L
        PlanPreferences.mobileOperatorName = "UNKNOWN"
        PlanPreferences.dataPlanConfigured = true
        PlanPreferences.defaultPlan = true

        if(AlertPreferences.cycleLimitAlert) {
            AlertPreferences.cycleLimitAlert = false
            AlertPreferences.cycleLimitAlert = true
        }

        val app = CocoApp.getInstance()
        val range: DateRange = DefaultDateRanges.thisMonth()
        val sdkHelper: StartupSdkHelper = app.startupInitializer
        val totalConsumption: RequestResult<ConsumptionBucket> =
            sdkHelper.requireSdk().consumptionProvider.getTotalConsumption(range)
        // Results that are neither Success nor Failure are ignored.
        if (totalConsumption is RequestResult.Success) {
            // Hands the month's consumption over on the main thread
            ThreadUtils.runOnUiThread { StartupSdkHelper.publishTotalConsumption(totalConsumption) }
        } else if (totalConsumption is RequestResult.Failure) {
            Log.e("VELDATO_SDK_API", totalConsumption.error)
        }
    }
}
