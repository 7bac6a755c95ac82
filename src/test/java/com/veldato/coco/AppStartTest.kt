package com.veldato.coco

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import app.helpers.FeatureCategory
import app.settings.AlertPreferences
import app.settings.PlanPreferences
import com.veldato.coco.utils.notifications.AlertNotification
import crmstub.CrmStubServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTelephonyManager

/** A SIM of MCC 214 from the start, as on a phone. */
@Implements(TelephonyManager::class)
class SpanishSim : ShadowTelephonyManager() {
    @Implementation
    override fun getSimOperator(): String = "21407"
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SpanishSim::class])
class AppStartTest {
    companion object {
        private lateinit var crm: CrmStubServer

        @BeforeClass @JvmStatic
        fun startCrm() {
            crm = CrmStubServer().start()
            System.setProperty("coco.crm.url", crm.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stopCrm() = crm.stop()
    }

    private val app get() = CocoApp.instance

    @Test
    fun startOpensTheDatabaseAndStoresTheOperatorsOfTheSimMcc() {
        val tables = mutableListOf<String>()
        app.localDB.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type='table'").use {
            while (it.moveToNext()) tables += it.getString(0)
        }
        assertTrue(tables.containsAll(listOf("connectivity_table", "apps_table", "excluded_apps_table", "operators", "wifi_networks")))

        val operators = app.localDB.getOperatorDao()
        val deadline = System.currentTimeMillis() + 10_000
        while (operators.getMobileOperators("214").isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(operators.getMobileOperators("214").any { it.name == "Movistar" && it.mncs == "005,007" })
        assertTrue(operators.getCableOperators("214").isNotEmpty())
        assertTrue(operators.getMobileOperators("334").isEmpty())
    }

    @Test
    fun alertSwitchesScheduleAndCancelTheirAlarms() {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        fun armed() = alarms.scheduledAlarms.count {
            shadowOf(it.operation).savedIntent.component?.className == AlertNotification::class.java.name
        }

        AlertPreferences.preferences.edit().putBoolean(FeatureCategory.DATA_PLAN_LIMIT_ALERT.keyName, true).commit()
        assertEquals(1, armed())
        AlertPreferences.preferences.edit().putBoolean(FeatureCategory.DATA_PLAN_LIMIT_ALERT.keyName, false).commit()
        assertEquals(0, armed())

        // A prepaid plan's cycle alert also arms the notice before the cycle ends.
        PlanPreferences.dataPlanType = "Prepago"
        PlanPreferences.endBillingMillis = System.currentTimeMillis() + 5 * AlarmManager.INTERVAL_DAY
        AlertPreferences.cycleLimitAlert = true
        assertEquals(2, armed())
        AlertPreferences.cycleLimitAlert = false
        assertEquals(0, armed())
    }
}
