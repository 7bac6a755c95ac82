package processing

import com.ixvoza.netperformx.NetPerformDataX
import com.ixvoza.netperformx.data.AppUsageBucket
import com.ixvoza.netperformx.time.TimeSpan
import java.time.LocalDateTime
import provider.AppUsageProvider
import time.TimestampConverter

class AppUsageProcessor(private val appUsageProvider: AppUsageProvider) {

    /** For each hour, day or week of the span (keyed by its start), the use of each app in it. */
    fun getAppUsageOverTime(
        timespan: TimeSpan,
        granularity: NetPerformDataX.Granularity,
    ): Map<LocalDateTime, List<AppUsageBucket>> = timespan.split(granularity).associate { piece ->
        piece.start to appUsageProvider.getUsageStats(piece.startTs, piece.endTs).map { AppUsageBucket.from(it) }
    }

    /**
     * For each hour, day or week of the span (keyed by its start), all apps' foreground time in it
     * and the last time any was used; the bucket has no package name.
     */
    fun getTotalAppUsageOverTime(
        timespan: TimeSpan,
        granularity: NetPerformDataX.Granularity,
    ): Map<LocalDateTime, AppUsageBucket> = timespan.split(granularity).associate { piece ->
        val stats = appUsageProvider.getUsageStats(piece.startTs, piece.endTs)
        piece.start to AppUsageBucket(
            startTs = piece.start,
            endTs = piece.end,
            totalTimeInForegroundMillis = stats.sumOf { it.totalTimeInForeground },
            lastTimeUsedTs = TimestampConverter.toLocalDateTime(stats.maxOfOrNull { it.lastTimeUsed } ?: 0L),
        )
    }
}
