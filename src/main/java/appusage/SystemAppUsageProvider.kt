/*
 * Answers AppUsageProvider queries from the system usage stats service, which merges each
 * package's statistics over the window into one entry; those entries are returned as a list.
 */
package appusage

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import provider.AppUsageProvider

/**
 * Reads UsageStatsManager; needs usage access.
 */
class SystemAppUsageProvider(context: Context) : AppUsageProvider {

    private val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

    override fun getUsageStats(startMillis: Long, endMillis: Long): List<UsageStats> =
        usageStatsManager.queryAndAggregateUsageStats(startMillis, endMillis).values.toList()
}
