package com.veldato.treconesdk.utils

import androidx.annotation.Keep
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Local-time formatting and the hour and day slots of a DateRange.
 */
@Keep
object TimeUtils {

    /** "yyyy-MM-dd HH:mm:ss" in local time, so the hour is at characters 11-12. */
    @JvmStatic
    fun getFormattedDateTime(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))

    /** "yyyy-MM-dd" in local time, so the day of the month is at characters 8-9. */
    @JvmStatic
    fun getFormattedYearMonthDay(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(millis))

    /** Local midnight of a "yyyy-MM-dd" day, the start that getListOfDays gives that day. */
    @JvmStatic
    fun getMillisFromDay(day: String): Long =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day)!!.time

    /**
     * Whole local hours, each ending where the next starts, from the hour holding
     * dateRange.start to the hour holding dateRange.end.
     */
    @JvmStatic
    fun getListOfHours(dateRange: DateRange): List<DateRange> {
        val hours = mutableListOf<DateRange>()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dateRange.start
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        while (calendar.timeInMillis <= dateRange.end) {
            val hourStart = calendar.timeInMillis
            calendar.add(Calendar.HOUR_OF_DAY, 1)
            hours.add(DateRange(hourStart, calendar.timeInMillis))
        }
        return hours
    }

    /**
     * Whole local days, each from its midnight to the next, from the day holding dateRange.start
     * to the day holding dateRange.end.
     */
    @JvmStatic
    fun getListOfDays(dateRange: DateRange): List<DateRange> {
        val days = mutableListOf<DateRange>()
        var dayStart = getMillisFromDay(getFormattedYearMonthDay(dateRange.start))
        val calendar = Calendar.getInstance()
        while (dayStart <= dateRange.end) {
            calendar.timeInMillis = dayStart
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val nextDayStart = getMillisFromDay(getFormattedYearMonthDay(calendar.timeInMillis))
            days.add(DateRange(dayStart, nextDayStart))
            dayStart = nextDayStart
        }
        return days
    }
}
