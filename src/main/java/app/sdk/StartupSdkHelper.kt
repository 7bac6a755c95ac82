/*
 * Wraps the Veldato SDK. launchSdk creates the SDK once and launches it, and it must run before
 * the other members, which read the lateinit field. getMobileUsage subtracts the mobile bytes of
 * listed apps, found through getAppConsumptions, from the total over a date range. The two job
 * classes report plan settings and Wi-Fi networks through this helper.
 */
package app.sdk

import android.util.Log
import androidx.lifecycle.MutableLiveData
import app.veldato.sdk.ReportDataPlanOptionsJob
import app.veldato.sdk.ReportWifiNetworksJob
import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import com.veldato.coco.CocoApp
import com.veldato.treconesdk.VeldatoSDK
import com.veldato.treconesdk.api.model.AppConsumption
import com.veldato.treconesdk.api.model.ConsumptionBucket
import com.veldato.treconesdk.api.util.DefaultDateRanges
import com.veldato.treconesdk.api.util.RequestResult
import com.veldato.treconesdk.utils.DateRange

class StartupSdkHelper {
	
	lateinit var veldatoSDK: VeldatoSDK
	
	fun getMobileUsage(daysAgo: Int, blackList: List<String?>): Long {
		// The range covers daysAgo + 1 days, so daysAgo 0 still asks for one day.
		val dateRange = DefaultDateRanges.lastNDays(daysAgo + 1)
		return when(val requestResult = veldatoSDK.consumptionProvider.getTotalConsumption(dateRange)) {
			is RequestResult.Success -> {
				if(blackList.isEmpty()) {
					requestResult.data.mobileConsumption.totalBytes()
				} else {
					// Mobile usage without the listed apps
					val mobileWithBlackListedApps = requestResult.data.mobileConsumption.totalBytes()
					val mobileBlackListedApps: Long
					when(val appConsumptionRequestResult = getAppConsumptions(dateRange, blackList)) {
						is RequestResult.Success -> {
							mobileBlackListedApps = appConsumptionRequestResult.data.sumOf { it.mobileConsumption.totalBytes() }
						}
						is RequestResult.Failure -> {
							Log.e("VELDATO_SDK_API", appConsumptionRequestResult.error)
							// If the per-app request fails, nothing is subtracted and the full
							// total is returned.
							mobileBlackListedApps = 0
						}
					}
					// Example: a total of 500 bytes with listed apps using 120 gives 380.
					mobileWithBlackListedApps - mobileBlackListedApps
				}
			}
			is RequestResult.Failure -> {
				Log.e("VELDATO_SDK_API", requestResult.error)
				// A failed total request reports zero usage rather than throwing.
				0
			}
		}
	}
	
	fun launchSdk() {
		// Reuses an existing SDK instance, so later launches only call launch again.
		if(!::veldatoSDK.isInitialized)
			veldatoSDK = VeldatoSDK(CocoApp.instance)
		veldatoSDK.launch()
		AnalyticsLogger.logEvent(
			EventType.CUSTOM_EVENT, "LAUNCH_SDK",
			mapOf(AnalyticsParam.ENABLED.getName() to "true"))
	}
	
	fun getAppConsumptions(dateRange: DateRange, blackList: List<String?>): RequestResult<List<AppConsumption>> {
		return when(val requestResult = veldatoSDK.consumptionProvider.getAppConsumptions(dateRange)) {
			is RequestResult.Success -> {
				// Keeps only apps whose package name is in the list. Failures pass through
				// unchanged.
				RequestResult.Success(requestResult.data.filter { blackList.contains(it.appInfo.packageName) })
			}
			is RequestResult.Failure -> requestResult
		}
	}
	
	/**
	 * The launched SDK; like the other members, it throws if launchSdk has not run.
	 */
	fun requireSdk(): VeldatoSDK = veldatoSDK
	
	fun initialize() = launchSdk()
	
	/**
	 * Hands the stored Wi-Fi networks to the SDK again.
	 */
	fun refresh() = ReportWifiNetworksJob(this)()
	
	fun reportDataPlanOptions() = ReportDataPlanOptionsJob(this)()
	
	companion object {
		/**
		 * This month's consumption, as ConsumptionLoader last loaded it.
		 */
		val totalConsumption = MutableLiveData<ConsumptionBucket>()
		
		fun publishTotalConsumption(result: RequestResult.Success<ConsumptionBucket>) {
			totalConsumption.value = result.data
		}
	}
}
