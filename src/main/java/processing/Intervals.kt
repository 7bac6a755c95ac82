package processing

import com.ixvoza.netperformx.NetPerformDataX
import com.ixvoza.netperformx.time.TimeSpan

/**
 * The span cut into hours, days or weeks from its start; the last piece ends with the span.
 */
internal fun TimeSpan.split(granularity: NetPerformDataX.Granularity): List<TimeSpan> {
    val pieces = mutableListOf<TimeSpan>()
    var from = start
    while (from < end) {
        val next = when (granularity) {
            NetPerformDataX.Granularity.HOURLY -> from.plusHours(1)
            NetPerformDataX.Granularity.DAILY -> from.plusDays(1)
            NetPerformDataX.Granularity.WEEKLY -> from.plusWeeks(1)
        }
        pieces += TimeSpan(from, minOf(next, end))
        from = next
    }
    return pieces
}
