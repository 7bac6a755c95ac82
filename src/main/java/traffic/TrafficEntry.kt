package traffic

import com.veldato.treconesdk.utils.TimeUtils

/**
 * Bytes of one NetworkStats bucket of networkType (a ConnectivityManager.TYPE_*), over the time
 * the bucket covers.
 */
data class TrafficEntry(
    val networkType: Int,
    val startTimestamp: Long,
    val endTimestamp: Long,
    val receivedBytes: Long,
    val transmittedBytes: Long) {

    /** Local day of startTimestamp as "yyyy-MM-dd", the form TimeUtils.getMillisFromDay reads. */
    val day: String
        get() = TimeUtils.getFormattedYearMonthDay(startTimestamp)
}
