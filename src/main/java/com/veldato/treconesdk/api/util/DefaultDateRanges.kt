package com.veldato.treconesdk.api.util

import androidx.annotation.Keep
import com.veldato.treconesdk.utils.DateRange
import java.util.Calendar

/**
 * Ranges that end now.
 */
@Keep
object DefaultDateRanges {

    /** From local midnight n - 1 days ago to now; lastNDays(1) is today so far. */
    fun lastNDays(n: Int): DateRange {
        val calendar = startOfToday()
        calendar.add(Calendar.DAY_OF_MONTH, -(n - 1))
        return DateRange(calendar.timeInMillis, System.currentTimeMillis())
    }

    /** From local midnight of the 1st of this month to now. */
    fun thisMonth(): DateRange {
        val calendar = startOfToday()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        return DateRange(calendar.timeInMillis, System.currentTimeMillis())
    }

    private fun startOfToday(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }
}
