package processing

import com.ixvoza.netperformx.NetPerformDataX
import com.ixvoza.netperformx.data.DataUsage
import com.ixvoza.netperformx.data.TopApp
import com.ixvoza.netperformx.data.UsageBucket
import com.ixvoza.netperformx.time.TimeSpan
import java.time.LocalDateTime
import provider.DataUsageProvider
import provider.PackageNameMapper
import usage.TimeRange

class DataUsageProcessor(
    private val dataUsageProvider: DataUsageProvider,
    private val packageNameMapper: PackageNameMapper,
) {
    /** All apps' mobile and wifi data in the span. */
    fun getTotalDataUsage(timespan: TimeSpan): UsageBucket = UsageBucket.fromTimeRange(
        total(NetPerformDataX.Technology.MOBILE, timespan),
        total(NetPerformDataX.Technology.WIFI, timespan),
    )

    /** getTotalDataUsage of each hour, day or week of the span, keyed by its start. */
    fun getDataUsageOverTime(timespan: TimeSpan, granularity: NetPerformDataX.Granularity): Map<LocalDateTime, UsageBucket> =
        timespan.split(granularity).associate { it.start to getTotalDataUsage(it) }

    /** Each app with data in the span and its share of all apps' data, in no particular order. */
    fun getTopApps(timespan: TimeSpan): List<TopApp> {
        val mobile = dataUsageProvider.getUsageByUid(NetPerformDataX.Technology.MOBILE, timespan.startTs, timespan.endTs)
        val wifi = dataUsageProvider.getUsageByUid(NetPerformDataX.Technology.WIFI, timespan.startTs, timespan.endTs)
        val all = (mobile.values + wifi.values).sumOf { it.rxBytes + it.txBytes }
        return (mobile.keys + wifi.keys).map { uid ->
            val mobileUsage = mobile[uid].toDataUsage()
            val wifiUsage = wifi[uid].toDataUsage()
            val packageName = packageNameMapper.getPackageName(uid)
            TopApp(packageName, packageNameMapper.getLabel(packageName), mobileUsage, wifiUsage,
                (mobileUsage.totalBytes + wifiUsage.totalBytes) * 100f / all)
        }
    }

    /** getTopApps of the given packages only (shares still of all apps' data). */
    fun getTopAppsFiltered(timespan: TimeSpan, packageNames: List<String>): List<TopApp> =
        getTopApps(timespan).filter { it.packageName in packageNames }

    private fun total(technology: NetPerformDataX.Technology, timespan: TimeSpan): TimeRange {
        val usage = dataUsageProvider.getUsageByUid(technology, timespan.startTs, timespan.endTs).values
        return TimeRange(timespan.startTs, timespan.endTs, usage.sumOf { it.rxBytes }, usage.sumOf { it.txBytes })
    }

    private fun TimeRange?.toDataUsage() = if (this == null) DataUsage() else DataUsage(rxBytes, txBytes)
}
