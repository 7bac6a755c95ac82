/*
 * Sends the SDK a map from each stored Wi-Fi network's MAC to its SSID and connection count, then
 * logs an analytics event.
 */
package app.veldato.sdk

import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import app.sdk.StartupSdkHelper
import com.veldato.coco.CocoApp

class ReportWifiNetworksJob(private val sdkHelper: StartupSdkHelper) {
	
	operator fun invoke() {
		sdkHelper.veldatoSDK.reportWifiNetworks(
			CocoApp.instance.localDB.getWifiNetworkDao().getAllWifiNetworks().associate {
				it.mac to "${it.ssid}##--##${it.connections}"
			}.toMap()
		)
		AnalyticsLogger.logEvent(
			EventType.CUSTOM_EVENT, "REPORT_WIFI_NETWORKS",
			mapOf(AnalyticsParam.ENABLED.getName() to "true"))
	}
}
