/*
 * Turns stored mobile and Wi-Fi traffic history, read through TrafficQuery, into per-app,
 * per-slice or whole-range totals. Each public method first checks the date range and then the
 * permission to read network history. If either check fails it returns RequestResult.Failure with
 * a message and runs no query. Otherwise it queries mobile traffic, then Wi-Fi traffic, and wraps
 * the merged result in RequestResult.Success. Each call builds its own TrafficQuery, and the class
 * keeps no state between calls apart from the context.
 */
package com.veldato.treconesdk.api.provider

import android.app.usage.NetworkStats
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import androidx.annotation.Keep
import com.veldato.treconesdk.api.model.AppConsumption
import com.veldato.treconesdk.api.model.AppInfo
import com.veldato.treconesdk.api.model.ConsumptionBucket
import com.veldato.treconesdk.api.model.DataConsumption
import com.veldato.treconesdk.api.util.RequestResult
import com.veldato.treconesdk.utils.DateRange
import com.veldato.treconesdk.utils.PermissionUtils
import com.veldato.treconesdk.utils.TimeUtils
import device.DeviceInfoHelper
import traffic.TrafficQuery

@Keep
class ConsumptionProvider(val context: Context) {

    /**
     * Builds one AppConsumption per uid across both networks. Because the map is keyed by uid, an
     * app seen on mobile and on Wi-Fi gets a single entry, and the two passes fill its two fields.
     * The returned list follows map insertion order, so uids first seen in the mobile pass come
     * first.
     */
    fun getAppConsumptions(dateRange: DateRange): RequestResult<List<AppConsumption>> {
        if (!dateRange.rightDates())
            return RequestResult.Failure("Wrong dates")
        if (!PermissionUtils.hasPermissionToReadNetworkHistory(context))
            return RequestResult.Failure("Missing usage and consumption stats permission")
        val result = mutableMapOf<Int, AppConsumption>()
        val trafficQuery = TrafficQuery(context)
        trafficQuery.queryBuckets(ConnectivityManager.TYPE_MOBILE, dateRange).forEach {
            // Buckets whose package resolves to "Unknown" are dropped, unless the uid is the
            // tethering or removed uid.
            val packageName = DeviceInfoHelper.getPackageByUid(context, it.uid)
            // Tethering traffic is kept even though it has no known package
            if ((it.uid == NetworkStats.Bucket.UID_TETHERING || it.uid == NetworkStats.Bucket.UID_REMOVED) || packageName != "Unknown") {
                // The entry is created only when a uid is first seen. Later buckets for the same
                // uid only add to its totals.
                if (result[it.uid] == null) {
                    // If the package manager finds no app by this name, the label falls back to an
                    // empty string and the bucket is still counted.
                    val appName = try {
                        val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
                        context.packageManager.getApplicationLabel(applicationInfo).toString()
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        ""
                    }
                    // A lookup failure gives a null icon, so AppInfo has to accept a missing icon.
                    val icon: Drawable? = try {
                        context.packageManager.getApplicationIcon(packageName)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        null
                    }
                    // Both totals start empty, so the Wi-Fi pass can add to an entry the mobile
                    // pass created, and the mobile pass can leave the Wi-Fi total at zero.
                    result[it.uid] = AppConsumption(
                        appInfo = AppInfo(it.uid,
                            packageName,
                            appName,
                            icon),
                        mobileConsumption = DataConsumption(),
                        wifiConsumption = DataConsumption())
                }
                // The `!!` cannot fail, because an entry for this uid was inserted just above if
                // none existed.
                result[it.uid]!!.mobileConsumption.update(it)
            }
        }
        // Uses the same filter and entry creation as the mobile pass. Only the field that update
        // targets differs.
        trafficQuery.queryBuckets(ConnectivityManager.TYPE_WIFI, dateRange).forEach {
            val packageName = DeviceInfoHelper.getPackageByUid(context, it.uid)
            // Tethering traffic is kept even though it has no known package
            if ((it.uid == NetworkStats.Bucket.UID_TETHERING || it.uid == NetworkStats.Bucket.UID_REMOVED) || packageName != "Unknown") {
                if (result[it.uid] == null) {
                    val appName = try {
                        val applicationInfo: ApplicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
                        context.packageManager.getApplicationLabel(applicationInfo).toString()
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        ""
                    }
                    val icon: Drawable? = try {
                        context.packageManager.getApplicationIcon(packageName)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        null
                    }
                    result[it.uid] = AppConsumption(
                        appInfo = AppInfo(it.uid,
                            packageName,
                            appName,
                            icon),
                        mobileConsumption = DataConsumption(),
                        wifiConsumption = DataConsumption())
                }
                result[it.uid]!!.wifiConsumption.update(it)
            }
        }
        return RequestResult.Success(result.values.toList())
    }

    /**
     * Maps the start millis of each slice to its bucket. Every slice from TimeUtils gets a zeroed
     * bucket first, so slices with no traffic still appear.
     */
    fun getConsumptionOverTime(dateRange: DateRange, granularity: Granularity): RequestResult<Map<Long, ConsumptionBucket>> {
        if (!dateRange.rightDates())
            return RequestResult.Failure("Wrong dates")
        if (!PermissionUtils.hasPermissionToReadNetworkHistory(context))
            return RequestResult.Failure("Missing usage and consumption stats permission")
        val result = mutableMapOf<Long, ConsumptionBucket>()
        val trafficQuery = TrafficQuery(context)
        when(granularity) {
            Granularity.HOURLY -> {
                // Each hour runs two queries, one per network, so a 24-hour range makes 48
                // queries.
                val hours = TimeUtils.getListOfHours(dateRange)
                for(hour in hours) {
                    result[hour.start] = ConsumptionBucket(
                        initTimestamp = hour.start, endTimestamp = hour.end,
                        mobileConsumption = DataConsumption(), wifiConsumption = DataConsumption())
                    val mobileTraffic = trafficQuery.queryEntries(ConnectivityManager.TYPE_MOBILE, hour)
                    val wifiTraffic = trafficQuery.queryEntries(ConnectivityManager.TYPE_WIFI, hour)
                    (mobileTraffic + wifiTraffic).forEach {
                        result[hour.start]!!.update(it)
                    }
                }
            }
            Granularity.DAILY -> {
                val days = TimeUtils.getListOfDays(dateRange)
                for(day in days) {
                    result[day.start] = ConsumptionBucket(
                        initTimestamp = day.start, endTimestamp = day.end,
                        mobileConsumption = DataConsumption(), wifiConsumption = DataConsumption())
                    val mobileTraffic = trafficQuery.queryEntries(ConnectivityManager.TYPE_MOBILE, day)
                    val wifiTraffic = trafficQuery.queryEntries(ConnectivityManager.TYPE_WIFI, day)
                    (mobileTraffic + wifiTraffic).forEach {
                        // Unlike the hourly case, the key here is worked out from the entry's own
                        // day. For the `!!` to succeed, TimeUtils.getMillisFromDay(it.day) must
                        // equal the start of a day already inserted.
                        result[TimeUtils.getMillisFromDay(it.day)]!!.update(it)
                    }
                }
            }
            Granularity.MONTHLY -> TODO()
        }
        return RequestResult.Success(result)
    }

    /**
     * Sums the whole range into one bucket that spans the exact requested start and end. Each
     * entry is wrapped in a ConsumptionBucket so the sums can read per-network fields. For
     * example, mobile entries receiving 100 and 50 bytes give 150 received mobile bytes, and the
     * Wi-Fi totals are summed separately.
     */
    fun getTotalConsumption(dateRange: DateRange): RequestResult<ConsumptionBucket> {
        if (!dateRange.rightDates())
            return RequestResult.Failure("Wrong dates")
        if (!PermissionUtils.hasPermissionToReadNetworkHistory(context))
            return RequestResult.Failure("Missing usage and consumption stats permission")
        val entries = mutableListOf<ConsumptionBucket>()
        val trafficQuery = TrafficQuery(context)
        val mobileTraffic = trafficQuery.queryEntries(ConnectivityManager.TYPE_MOBILE, dateRange)
        val wifiTraffic = trafficQuery.queryEntries(ConnectivityManager.TYPE_WIFI, dateRange)
        mobileTraffic.forEach { entries.add(ConsumptionBucket(it)) }
        wifiTraffic.forEach { entries.add(ConsumptionBucket(it)) }
        return RequestResult.Success(ConsumptionBucket(
            initTimestamp = dateRange.start, endTimestamp = dateRange.end,
            mobileConsumption = DataConsumption(
                receivedBytes = entries.sumOf { it.mobileConsumption.receivedBytes },
                transmittedBytes = entries.sumOf { it.mobileConsumption.transmittedBytes }),
            wifiConsumption = DataConsumption(
                receivedBytes = entries.sumOf { it.wifiConsumption.receivedBytes },
                transmittedBytes = entries.sumOf { it.wifiConsumption.transmittedBytes })
        ))
    }

    /**
     * Selects the slice size used by getConsumptionOverTime.
     */
    @Keep
    enum class Granularity {
        HOURLY, DAILY, MONTHLY
    }
}
