/*
 * Computes billing-cycle dates from the start and end instants stored in PlanPreferences.
 * checkAndRenewSubscription moves an expired recurring cycle forward and writes both new bounds
 * back. daysSinceStart and daysUntilEnd read those same stored values, so they reflect the renewed
 * cycle only after a renewal has run. parseDate turns text into epoch millis.
 */
package app.helpers

import android.content.Context
import app.settings.PlanPreferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    const val ZERO = 0
    
    /**
     * Returns false while the stored end is still in the future. Returns true after it moves a
     * "Recurrente" plan forward. Returns null when the cycle has ended but the plan type is
     * anything else, and then leaves the stored dates unchanged.
     */
    fun checkAndRenewSubscription(context: Context): Boolean? {
        val currentDate = Calendar.getInstance()
        val endDate = PlanPreferences.endBillingMillis

        // The comparison is inclusive, so at exactly the stored end millis the cycle counts as
        // over.
        if (currentDate.timeInMillis >= endDate) {
            if (PlanPreferences.dataPlanType == "Recurrente") {
                val startDate = PlanPreferences.startBillingMillis
                val newStartBillingDate: android.icu.util.Calendar = android.icu.util.Calendar.getInstance()
                val newEndBillingDate: android.icu.util.Calendar = android.icu.util.Calendar.getInstance()
                newStartBillingDate.timeInMillis = startDate
                newEndBillingDate.timeInMillis = endDate
                // "Mensual" moves the start by one calendar month and ends the cycle one month
                // later, less 1 ms, as the wizard does: 1 Feb ends 28 Feb, 1 Mar ends 31 Mar.
                if (PlanPreferences.planTypeDay == "Mensual") {
                    newStartBillingDate.add(android.icu.util.Calendar.MONTH, 1)
                    newEndBillingDate.timeInMillis = newStartBillingDate.timeInMillis
                    newEndBillingDate.add(android.icu.util.Calendar.MONTH, 1)
                    newEndBillingDate.add(android.icu.util.Calendar.MILLISECOND, -1)
                }
                else {
                    // Other recurring plans shift both bounds by periodDays, which keeps the cycle
                    // length: with periodDays 30, a start of 1 Jan moves to 31 Jan. Each call
                    // advances one period only, so an end still in the past is advanced again on
                    // the next call.
                    val plusDayBillingPeriod = PlanPreferences.periodDays.toInt()
                    newStartBillingDate.add(android.icu.util.Calendar.DAY_OF_MONTH, plusDayBillingPeriod)
                    newEndBillingDate.add(android.icu.util.Calendar.DAY_OF_MONTH, plusDayBillingPeriod)
                }
                // Both bounds are written only after the new pair is fully computed.
                PlanPreferences.startBillingMillis = newStartBillingDate.timeInMillis
                PlanPreferences.endBillingMillis = newEndBillingDate.timeInMillis
                return true
            }
        }
        else
            return false

        return null
    }

    fun parseDate(valueDate: String, format: String): Long{
        val cal = Calendar.getInstance()
        // Any input containing a colon is parsed with the fixed day/month/year time pattern, and
        // the format argument is ignored; otherwise format is used. A ParseException from
        // SimpleDateFormat propagates to the caller.
        cal.time = SimpleDateFormat(if (valueDate.contains(":"))  "dd/MM/yyyy HH:mm:ss" else format, Locale.getDefault()).parse(valueDate)
        return cal.timeInMillis
    }

    fun daysSinceStart(context: Context): Int {
        val calIni = Calendar.getInstance()
        // Truncating now to local midnight makes the division count whole days: a start at 10:00
        // two days ago leaves 1 day 14 h, which gives 1.
        calIni.set(Calendar.HOUR_OF_DAY, ZERO)
        calIni.set(Calendar.MINUTE, ZERO)
        calIni.set(Calendar.SECOND, ZERO)
        calIni.set(Calendar.MILLISECOND, ZERO)
        val startMillis = PlanPreferences.startBillingMillis
        return ((calIni.timeInMillis - startMillis)/(1000 * 60 * 60 * 24)).toInt()
    }

    fun daysUntilEnd(context: Context): Int {
        val calEnd = Calendar.getInstance()
        // Uses the last millisecond of today, so an end at 23:59:59.999 five days ahead gives
        // exactly 5. A stored end of zero gives 0.
        calEnd.set(Calendar.HOUR_OF_DAY, 23)
        calEnd.set(Calendar.MINUTE, 59)
        calEnd.set(Calendar.SECOND, 59)
        calEnd.set(Calendar.MILLISECOND, 999)
        var endMillis = PlanPreferences.endBillingMillis
        if (endMillis == 0L) { //Sin endBilling se toma el final del día actual
            endMillis = calEnd.timeInMillis
        }
        return ((endMillis - calEnd.timeInMillis)/(1000 * 60 * 60 * 24)).toInt()
    }
}
