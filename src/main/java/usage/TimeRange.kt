package usage

/**
 * Bytes received and sent from startMillis to endMillis (epoch milliseconds).
 */
data class TimeRange(val startMillis: Long, val endMillis: Long, val rxBytes: Long, val txBytes: Long)
