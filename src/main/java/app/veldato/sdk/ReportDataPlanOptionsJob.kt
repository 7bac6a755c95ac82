/*
 * Sends the stored plan preferences to the SDK as a string map, then logs an analytics event.
 */
package app.veldato.sdk

import analytics.AnalyticsLogger
import analytics.AnalyticsParam
import analytics.EventType
import app.sdk.StartupSdkHelper
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp
import com.veldato.datausage.R

class ReportDataPlanOptionsJob(private val sdkHelper: StartupSdkHelper) {
	
	operator fun invoke() {
		// An operator matching the localized "other" string is sent as OTHER. The data limit is
		// divided by 1024 twice, so 2147483648 becomes 2048. Any plan type other than Recurrente
		// counts as PREPAID.
		sdkHelper.veldatoSDK.reportDataPlan(
			mapOf(
				"MOBILE" to if(PlanPreferences.mobileOperatorName == CocoApp.instance.getString(R.string.other)) "OTHER" else
					PlanPreferences.mobileOperatorName,
				"TARIFF_BILLING_DAY" to PlanPreferences.cycleDay.toString(),
				"TARIFF_DATA" to (PlanPreferences.dataPlanQuantityLimit / 1024 / 1024).toString(),
				"TARIFF_DAYS" to PlanPreferences.periodDays,
				"TARIFF_TYPE" to if(PlanPreferences.dataPlanType == "Recurrente") "POSTPAID" else "PREPAID",
				"WIFI" to
					if(PlanPreferences.cableOperatorName == CocoApp.instance.getString(R.string.other)) "OTHER" else
						PlanPreferences.cableOperatorName,
			)
		)
		AnalyticsLogger.logEvent(
			EventType.CUSTOM_EVENT, "REPORT_DATA_PLAN", mapOf(AnalyticsParam.ENABLED.getName() to "true")
		)
	}
}
