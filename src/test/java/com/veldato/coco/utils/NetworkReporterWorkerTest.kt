package com.veldato.coco.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkReporterWorkerTest {
    private val app get() = CocoApp.instance
    private val connectivity get() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun connectivityRows(): List<Int> =
        app.localDB.openHelper.readableDatabase.query("SELECT connectionType FROM connectivity_table").use {
            buildList { while (it.moveToNext()) add(it.getInt(0)) }
        }

    @Test
    fun aRunOnWifiStoresOneSampleAndLetsItsCallbackGo() {
        // WorkManager runs the worker the app scheduled at its start, which waits for the network.
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(connectivity).networkCallbacks.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val callback = shadowOf(connectivity).networkCallbacks.first()

        // The system tells the callback of the default network: Wi-Fi.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        callback.onCapabilitiesChanged(connectivity.activeNetwork!!, wifi)

        assertEquals(listOf(ConnectionType.WIFI.type), connectivityRows())
        assertFalse(callback in shadowOf(connectivity).networkCallbacks)
    }

    @Test
    fun theCleanUpAtStartClearsTheSamplesAndKeepsTheExcludedApps() {
        val dao = app.localDB.getAppDao()
        dao.insertExcludedApp(ExcludedAppEntity(0, "com.example.video", 0L, 1))
        NetworkType.WIFI.connectionType = ConnectionType.WIFI.type
        NetworkType.WIFI.addData()

        runBlocking { app.startNetworkReports().join() }

        assertEquals(listOf("com.example.video"), runBlocking { dao.getExcludedApps() }.map { it?.packageName })
        assertEquals(emptyList<Int>(), connectivityRows())
    }
}
