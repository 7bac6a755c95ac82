package testing

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.INetworkStatsService
import android.net.INetworkStatsSession
import android.net.NetworkStats
import android.net.NetworkTemplate
import android.os.Process
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import java.lang.reflect.Proxy

/**
 * Robolectric has no NetworkStatsManager shadow: this serves the system's usage records to the real
 * NetworkStatsManager through a fake INetworkStatsService, split over the asked time as the
 * system does.
 */
class FakeNetworkStats {
    data class Record(val matchRule: Int, val uid: Int, val start: Long, val end: Long, val rx: Long, val tx: Long)

    val records = mutableListOf<Record>()
    private val context: Context get() = RuntimeEnvironment.getApplication()

    fun mobile(uid: Int, start: Long, end: Long, bytes: Long) { records += Record(NetworkTemplate.MATCH_MOBILE, uid, start, end, bytes, 0) }

    fun wifi(uid: Int, start: Long, end: Long, bytes: Long) { records += Record(NetworkTemplate.MATCH_WIFI, uid, start, end, bytes, 0) }

    private fun summary(template: NetworkTemplate, start: Long, end: Long): NetworkStats {
        val stats = NetworkStats(0L, 10)
        records.filter { it.matchRule == template.matchRule }.forEach { r ->
            val overlap = minOf(end, r.end) - maxOf(start, r.start)
            if (overlap <= 0) return@forEach
            val length = r.end - r.start
            stats.insertEntry(null, r.uid, NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                NetworkStats.METERED_NO, NetworkStats.ROAMING_NO, NetworkStats.DEFAULT_NETWORK_YES,
                r.rx * overlap / length, 0, r.tx * overlap / length, 0, 0)
        }
        return stats
    }

    /** Registers the service and grants usage access, as a user does in the settings. */
    fun install(): FakeNetworkStats {
        val session = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(INetworkStatsSession::class.java)) { _, m, a ->
            when (m.name) {
                "getSummaryForAllUid" -> summary(a[0] as NetworkTemplate, a[1] as Long, a[2] as Long)
                else -> null
            }
        } as INetworkStatsSession
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(INetworkStatsService::class.java)) { _, m, _ ->
            if (m.name.startsWith("openSession")) session else null
        } as INetworkStatsService
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService::class.java, service)
        grantUsageAccess(AppOpsManager.MODE_ALLOWED)
        return this
    }

    fun grantUsageAccess(mode: Int) {
        shadowOf(context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).setMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, mode)
    }

    /** An installed user app under its own uid. */
    fun installApp(uid: Int, packageName: String, label: String) {
        val pm = shadowOf(context.packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.uid = uid; nonLocalizedLabel = label }
        })
        pm.setPackagesForUid(uid, packageName)
    }
}
