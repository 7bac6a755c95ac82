package app.veldato.sdk

import app.settings.PlanPreferences
import collectorstub.CollectorStubServer
import com.veldato.coco.CocoApp
import com.veldato.treconesdk.VeldatoSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportDataPlanOptionsJobTest {
    private lateinit var collector: CollectorStubServer

    @Before
    fun startCollector() {
        collector = CollectorStubServer().start()
        System.setProperty(VeldatoSDK.COLLECTOR_URL_PROPERTY, collector.url)
    }

    @After
    fun stopCollector() {
        System.clearProperty(VeldatoSDK.COLLECTOR_URL_PROPERTY)
        collector.stop()
    }

    @Test
    fun aSavedCustomPlanReachesTheCollector() {
        // A custom prepaid plan of 3 GB for 15 days, as the plan wizard saves it.
        PlanPreferences.mobileOperatorName = "Movistar"
        PlanPreferences.cableOperatorName = "Orange"
        PlanPreferences.dataPlanType = "Prepago"
        PlanPreferences.dataPlanQuantityLimit = 3L * 1024 * 1024 * 1024
        PlanPreferences.periodDays = "15"
        PlanPreferences.cycleDay = 7
        PlanPreferences.defaultPlan = false
        PlanPreferences.dataPlanConfigured = true
        CocoApp.instance.startupInitializer.reportDataPlanOptions()

        val deadline = System.currentTimeMillis() + 10_000
        while (collector.reports.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(listOf(CollectorStubServer.Report("DATA_PLAN", mapOf(
            "MOBILE" to "Movistar", "TARIFF_BILLING_DAY" to "7", "TARIFF_DATA" to "3072",
            "TARIFF_DAYS" to "15", "TARIFF_TYPE" to "PREPAID", "WIFI" to "Orange"))), collector.reports)
    }
}
