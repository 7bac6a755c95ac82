/*
 * Loads data-usage figures for a billing period and exposes them as LiveData for the consumption
 * screen, and on construction stores each installed app, plus four pseudo entries, in the local
 * app table when it is not already there. loadConsumptionData sets activeDateRange, awaits
 * fetchConsumption, which posts the excluded package names and later the wifi and mobile totals,
 * and then fetches per-app figures into appConsumptions. getSortedApps, getFilteredConsumption and
 * getTotalUsage read those LiveData values through the current dataType, which is written back to
 * PlanPreferences on every change. Network work runs on Dispatchers.IO, while appConsumptions and
 * the totals are assigned on the main thread.
 */
package app.consumption

import android.app.usage.NetworkStats
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.excluded.ExcludedAppRepository
import app.helpers.ConnectionType
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.AppEntity
import com.veldato.treconesdk.api.model.AppConsumption
import com.veldato.treconesdk.api.util.RequestResult
import com.veldato.treconesdk.utils.DateRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

class ConsumptionViewModel : ViewModel() {

    val mobileUsage = MutableLiveData<Long>()
    val wifiUsage = MutableLiveData<Long>()
    val appNames = MutableLiveData<List<String>>()
    val appConsumptions = MutableLiveData<List<AppConsumption>>()

    /**
     * Spans from the stored billing start to the moment the view model is created; the end is not
     * advanced later, so a long-lived instance stops short of the current time.
     */
    var dateRange = DateRange(PlanPreferences.startBillingMillis, Calendar.getInstance().timeInMillis)

    val excludedAppsRepository = ExcludedAppRepository(CocoApp.getInstance().localDB.getAppDao())

    /**
     * Restored from the persisted ordinal, which must be a valid index into ConnectionType.entries
     * or construction throws; the setter writes each new value back so the stored ordinal follows
     * the current choice.
     */
    var dataType = ConnectionType.entries[PlanPreferences.consumptionDataType]
        set(dataType) {
            field = dataType
            PlanPreferences.consumptionDataType = dataType.ordinal
        }
    var fromDateText = String()
    var untilDateText = String()

    /**
     * Range used by the latest load; starts as dateRange and is replaced by loadConsumptionData
     * before each fetch.
     */
    var activeDateRange = dateRange

    init {
        // Launched once per instance on viewModelScope, whose default dispatcher is the main
        // thread.
        viewModelScope.launch {
            val packageManager = CocoApp.getInstance().packageManager
            val installedApplications = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

            // Pseudo entries for traffic that is not attributed to an installed package
            val systemApp = ApplicationInfo()
            systemApp.uid = 0
            systemApp.packageName = "com.android.system"
            val osApp = ApplicationInfo()
            systemApp.uid = -1
            systemApp.packageName = "com.android.so"
            val deletedApps = ApplicationInfo()
            deletedApps.uid = NetworkStats.Bucket.UID_REMOVED
            deletedApps.packageName = "com.android.deleted"
            val tethering = ApplicationInfo()
            tethering.uid = NetworkStats.Bucket.UID_TETHERING
            tethering.packageName = "com.android.tether"
            tethering.name = "Tether"
            installedApplications.add(osApp)
            installedApplications.add(systemApp)
            installedApplications.add(deletedApps)
            installedApplications.add(tethering)

            // Resolves a package name for each uid, then stores an entry only when the table has
            // none for that name, so repeated constructions add only newly seen packages.
            for (applicationInfo in installedApplications) {
                val uid = applicationInfo.uid
                val packageName: String = when (uid) {
                    NetworkStats.Bucket.UID_REMOVED -> "com.android.old"
                    -1 -> "com.android.system"
                    0 -> "com.android.so"
                    else -> {
                        // A shared uid can map to several packages and only the first is used;
                        // when none is reported, the installed list is searched by uid, with
                        // "Unknown" as the last resort.
                        val packages = packageManager.getPackagesForUid(uid)
                        if (packages == null || packages.isEmpty()) {
                            val packageInfo = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                                .firstOrNull { it.uid == uid }
                            if (packageInfo == null) "Unknown" else packageInfo.packageName
                        } else {
                            packages[0]
                        }
                    }
                }

                val appDao = excludedAppsRepository.dao
                if (appDao.getAppByPackageName(packageName) == null) {
                    // Prefers the visible label; when the name cannot be resolved, falls back to
                    // the name field of the matching installed entry, or "Unknown".
                    val appName: String = try {
                        val info = packageManager.getApplicationInfo(packageName, 0)
                        packageManager.getApplicationLabel(info).toString()
                    } catch (e: PackageManager.NameNotFoundException) {
                        val packageInfo = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                            .firstOrNull { it.packageName == packageName }
                        if (packageInfo == null) "Unknown" else packageInfo.name
                    }

                    var installTime = 0L
                    try {
                        installTime = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).firstInstallTime
                    } catch (e: PackageManager.NameNotFoundException) {
                        // keeps 0 for packages that are not installed
                    }

                    var versionCode = -1L
                    try {
                        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
                        // longVersionCode exists only from API 28; earlier releases expose the int
                        // versionCode, widened here to Long.
                        versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            packageInfo.longVersionCode
                        } else {
                            packageInfo.versionCode.toLong()
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // keeps -1 for packages that are not installed
                    }

                    val versionName: String = try {
                        val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA)
                        if (packageInfo?.versionName != null) packageInfo.versionName else "Unknown"
                    } catch (e: PackageManager.NameNotFoundException) {
                        "Unknown"
                    }

                    appDao.insertApp(AppEntity(0L, uid, packageName, appName, installTime, 0L, versionCode, versionName))
                }
            }
        }
    }

    /**
     * The excluded apps' mobile bytes and the totals are both read for activeDateRange.
     */
    suspend fun fetchConsumption() {
        // Read again on every fetch, so exclusions changed elsewhere take effect on the next load.
        val excludedPackageNames = excludedAppsRepository.getExcludedApps()
            .map { it.packageName }
            .toList()
        // The adapters dim these packages; posted before appConsumptions, which the lists wait for.
        appNames.postValue(excludedPackageNames.filterNotNull())

        val result = CocoApp.getInstance().startupInitializer
            .getAppConsumptions(activeDateRange, excludedPackageNames)

        when (result) {
            is RequestResult.Success -> {
                // Sums the mobile bytes of the returned entries, e.g. two entries with 200 and 100
                // bytes give 300.
                var mobile = 0L
                result.data.forEach {
                    mobile += it.mobileConsumption.totalBytes()
                }

                // Launched rather than awaited, so fetchConsumption returns before the totals
                // arrive, and this coroutine reads activeDateRange when it runs, not when it was
                // launched.
                viewModelScope.launch(Dispatchers.IO) {
                    val tConResult = CocoApp.getInstance().startupInitializer.requireSdk()
                        .consumptionProvider.getTotalConsumption(activeDateRange)

                    when (tConResult) {
                        is RequestResult.Success -> {
                            val wifi = tConResult.data.wifiConsumption.totalBytes()
                            // Only the mobile total is reduced: with a total of 1000 and 300
                            // summed, mobileUsage becomes 700, while wifiUsage keeps the full wifi
                            // total.
                            val totalMobile = tConResult.data.mobileConsumption.totalBytes() - mobile

                            // LiveData.setValue must run on the main thread, hence the switch back
                            // from IO.
                            withContext(Dispatchers.Main) {
                                wifiUsage.value = wifi
                                mobileUsage.value = totalMobile
                            }
                        }

                        is RequestResult.Failure -> {
                            Log.e("VELDATO_SDK_API", tConResult.error)
                        }
                    }
                }
            }

            is RequestResult.Failure -> {
                Log.e("VELDATO_SDK_API", result.error)
            }
        }
    }

    fun getSortedApps(): ArrayList<AppConsumption> {
        // Copies the list so sorting never reorders the one held by appConsumptions; an unset
        // value gives an empty list.
        val apps = appConsumptions.value?.let { ArrayList(it) } ?: arrayListOf()

        when (dataType) {
            ConnectionType.MOBILE -> {
                apps.sortWith(MobileComparator)
            }

            ConnectionType.WIFI -> {
                apps.sortWith(WifiComparator)
            }
        }

        return apps
    }

    fun getFilteredConsumption(): ArrayList<AppConsumption> {
        return when (dataType) {
            ConnectionType.MOBILE -> {
                // Keeps only entries with bytes on the selected connection type; filtering after
                // sorting preserves the largest-first order.
                ArrayList(getSortedApps().filter {
                    it.mobileConsumption.totalBytes() > 0
                })
            }

            ConnectionType.WIFI -> {
                ArrayList(getSortedApps().filter {
                    it.wifiConsumption.totalBytes() > 0
                })
            }
        }
    }

    fun getTotalUsage(): Long {
        // Returns 0 until fetchConsumption has set the total for the selected type.
        return (if (dataType == ConnectionType.MOBILE) mobileUsage else wifiUsage).value ?: 0L
    }

    fun loadConsumptionData(dateRange: DateRange? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null argument falls back to the billing-period range.
            activeDateRange = dateRange ?: this@ConsumptionViewModel.dateRange
            // Awaited first, so appNames is posted before the per-app list is requested.
            fetchConsumption()

            val result = CocoApp.getInstance().startupInitializer.requireSdk()
                .consumptionProvider.getAppConsumptions(activeDateRange)

            when (result) {
                is RequestResult.Success -> {
                    val consumptionData = ArrayList(result.data)
                    val filteredConsumptionData = ArrayList(consumptionData)
                    // Removes every entry SystemAppFilter matches; mode 0 applies that predicate
                    // directly.
                    filteredConsumptionData.removeIf(FilterPredicate(
                        0,
                        SystemAppFilter)
                    )

                    // viewModelScope dispatches to the main thread, where setValue is allowed.
                    viewModelScope.launch {
                        appConsumptions.value = filteredConsumptionData
                    }
                }

                is RequestResult.Failure -> {
                    Log.e("VELDATO_SDK_API", result.error)
                }
            }
        }

    }

    fun refreshDataType() {
        val dType = ConnectionType.entries[PlanPreferences.consumptionDataType]
        // Assigns only on change, so the setter does not rewrite an unchanged preference.
        if (dType != dataType) { dataType = ConnectionType.entries[PlanPreferences.consumptionDataType] }
    }
}
