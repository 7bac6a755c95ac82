/*
 * Sums the system's per-uid network statistics for one network type and time window into a map of
 * uid to received and sent bytes. Each stats cursor is closed after it is read, and uids whose
 * total is zero are dropped.
 */
package provider

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.net.ConnectivityManager
import com.ixvoza.netperformx.NetPerformDataX
import usage.TimeRange

/**
 * Reads NetworkStatsManager (mobile of every subscription, or wifi); needs usage access.
 */
class SystemDataUsageProvider(context: Context) : DataUsageProvider {

    private val networkStatsManager = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager

    override fun getUsageByUid(
        technology: NetPerformDataX.Technology,
        startMillis: Long,
        endMillis: Long,
    ): Map<Int, TimeRange> {
        val networkType = when (technology) {
            NetPerformDataX.Technology.MOBILE -> ConnectivityManager.TYPE_MOBILE
            NetPerformDataX.Technology.WIFI -> ConnectivityManager.TYPE_WIFI
        }
        val usage = mutableMapOf<Int, TimeRange>()
        // use closes the NetworkStats both when the loop ends and when reading throws.
        networkStatsManager.querySummary(networkType, null, startMillis, endMillis).use { stats ->
            val bucket = NetworkStats.Bucket()
            while (stats.hasNextBucket()) {
                stats.getNextBucket(bucket)
                // One bucket per uid and state, metered, roaming and default-network combination.
                val sum = usage[bucket.uid] ?: TimeRange(startMillis, endMillis, 0, 0)
                // Buckets of the same uid add up: 100 and 50 received bytes in two of its buckets
                // give an rxBytes of 150.
                usage[bucket.uid] = sum.copy(rxBytes = sum.rxBytes + bucket.rxBytes, txBytes = sum.txBytes + bucket.txBytes)
            }
        }
        return usage.filterValues { it.rxBytes + it.txBytes > 0 }
    }
}
