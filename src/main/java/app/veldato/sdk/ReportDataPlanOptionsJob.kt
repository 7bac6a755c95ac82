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
		sdkHelper.veldatoSDK.reportDataPlan(
			mapOf(
				"MOBILE" to if(PlanPreferences.mobileOperatorName2 == CocoApp.instance.getString(R.string.other)) "OTHER" else
					PlanPreferences.mobileOperatorName2,
				"TARIFF_BILLING_DAY" to PlanPreferences.cycleDay2.toString(),
				"TARIFF_DATA" to (PlanPreferences.dataPlanQuantityLimit2 / 1024 / 1024).toString(),
				"TARIFF_DAYS" to PlanPreferences.periodDays2,
				"TARIFF_TYPE" to if(PlanPreferences.dataPlanType2 == "Recurrente") "POSTPAID" else "PREPAID",
				"WIFI" to
					if(PlanPreferences.cableOperatorName2 == CocoApp.instance.getString(R.string.other)) "OTHER" else
						PlanPreferences.cableOperatorName2,
			)
		)
		AnalyticsLogger.logEvent(
			EventType.CUSTOM_EVENT, "REPORT_DATA_PLAN", mapOf(AnalyticsParam.ENABLED.getName() to "true")
		)
	}
}
