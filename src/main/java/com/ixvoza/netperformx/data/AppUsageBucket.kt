package com.ixvoza.netperformx.data

import android.app.usage.UsageStats
import androidx.annotation.Keep
import java.time.LocalDateTime
import time.TimestampConverter

/**
 * AppUsageBucket
 * stores information about a bucket of app usage.
 * @property startTs the timestamp when the bucket starts.
 * @property endTs the timestamp when the bucket ends.
 * @property totalTimeInForegroundMillis the total time the application was in use.
 * @property lastTimeUsedTs the last time the application was in use.
 * @property packageName the id of the application needed to identify it.
 */
@Keep
data class AppUsageBucket(
    val startTs: LocalDateTime,
    val endTs: LocalDateTime,
    val totalTimeInForegroundMillis: Long,
    val lastTimeUsedTs: LocalDateTime,
    val packageName: String = "",
) {
    /**
     * All three UsageStats times are epoch milliseconds. startTs and endTs come from the first and
     * last timestamps of the measured range, not from when the app was used.
     * totalTimeInForegroundMillis stays in milliseconds.
     */
    companion object {
        /**
         * from
         * builds an AppUsageBucket from the given [UsageStats].
         */
        @JvmStatic
        fun from(stats: UsageStats): AppUsageBucket = AppUsageBucket(
            startTs = TimestampConverter.toLocalDateTime(stats.firstTimeStamp),
            endTs = TimestampConverter.toLocalDateTime(stats.lastTimeStamp),
            totalTimeInForegroundMillis = stats.totalTimeInForeground,
            lastTimeUsedTs = TimestampConverter.toLocalDateTime(stats.lastTimeUsed),
            packageName = stats.packageName,
        )
    }
}
