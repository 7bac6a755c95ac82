package traffic

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import com.veldato.treconesdk.utils.DateRange

/**
 * Reads NetworkStatsManager; the caller needs usage access to see other apps' traffic.
 */
class TrafficQuery(context: Context) {

    private val networkStatsManager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager

    /**
     * querySummary of networkType (ConnectivityManager.TYPE_MOBILE or TYPE_WIFI; mobile of every
     * subscription) from dateRange.start to dateRange.end: one bucket per uid, state, metered,
     * roaming and default-network combination, each spanning the whole range. Buckets that only
     * partly overlap the range are counted in proportion by the system.
     */
    fun queryBuckets(networkType: Int, dateRange: DateRange): List<NetworkStats.Bucket> {
        val buckets = mutableListOf<NetworkStats.Bucket>()
        networkStatsManager.querySummary(networkType, null, dateRange.start, dateRange.end).use { stats ->
            while (stats.hasNextBucket()) {
                // getNextBucket fills the bucket it is given, so each one needs its own.
                val bucket = NetworkStats.Bucket()
                stats.getNextBucket(bucket)
                buckets.add(bucket)
            }
        }
        return buckets
    }

    /** The buckets of queryBuckets as entries tagged with networkType. */
    fun queryEntries(networkType: Int, dateRange: DateRange): List<TrafficEntry> =
        queryBuckets(networkType, dateRange).map {
            TrafficEntry(networkType, it.startTimeStamp, it.endTimeStamp, it.rxBytes, it.txBytes)
        }
}
