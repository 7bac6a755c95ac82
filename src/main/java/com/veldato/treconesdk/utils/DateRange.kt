package com.veldato.treconesdk.utils

import androidx.annotation.Keep

/**
 * Epoch millis from startDate to endDate.
 */
@Keep
class DateRange(startDate: Long, endDate: Long) {

    val start: Long = startDate
    val end: Long = endDate

    /** False when the range ends before it starts. */
    fun rightDates(): Boolean = start <= end
}
