package provider

import android.app.usage.UsageStats

interface AppUsageProvider {
    /**
     * The foreground use of each app from startMillis to endMillis, one UsageStats per package.
     */
    fun getUsageStats(startMillis: Long, endMillis: Long): List<UsageStats>
}
