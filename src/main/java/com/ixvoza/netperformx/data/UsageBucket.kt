package com.ixvoza.netperformx.data

import androidx.annotation.Keep
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import kotlin.math.max
import kotlin.math.min
import usage.TimeRange

/**
 * UsageBucket
 * Stores the information about the utilization of mobile data and wifi.
 *
 * @property startTs the timestamp when this bucket started.
 * @property endTs the timestamp when this bucket ended.
 * @property mobileUsage the mobile data utilization
 * @property wifiUsage the wifi utilization
 */
@Keep
data class UsageBucket(
    val startTs: LocalDateTime,
    val endTs: LocalDateTime,
    val mobileUsage: DataUsage,
    val wifiUsage: DataUsage,
) {
    /**
     * Millis are turned into local time using the device zone at construction time. For example,
     * 3_600_000 ms reads as 01:00 in UTC and 02:00 in UTC+1, so the same input can give different
     * buckets.
     */
    constructor(startEpochMillis: Long, endEpochMillis: Long, mobileUsage: DataUsage, wifiUsage: DataUsage) : this(
        startTs = Instant.ofEpochMilli(startEpochMillis).atZone(ZoneId.systemDefault()).toLocalDateTime(),
        endTs = Instant.ofEpochMilli(endEpochMillis).atZone(ZoneId.systemDefault()).toLocalDateTime(),
        mobileUsage = mobileUsage,
        wifiUsage = wifiUsage,
    )

    /**
     * The bucket spans both ranges: mobile 1000–5000 and wifi 2000–6000 give 1000–6000. Byte
     * counts stay separate per network and are not summed.
     */
    companion object {
        /**
         * fromTimeRange
         * Merges two [TimeRange] objects and returns a UsageBucket with the earliest timestamp
         * and latest timestamp, mobile and wifi data.
         */
        internal fun fromTimeRange(mobile: TimeRange, wifi: TimeRange): UsageBucket = UsageBucket(
            startEpochMillis = min(mobile.startMillis, wifi.startMillis),
            endEpochMillis = max(mobile.endMillis, wifi.endMillis),
            mobileUsage = DataUsage(mobile.rxBytes, mobile.txBytes),
            wifiUsage = DataUsage(wifi.rxBytes, wifi.txBytes),
        )
    }
}
