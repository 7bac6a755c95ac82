package com.veldato.treconesdk

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import com.veldato.treconesdk.api.provider.ConsumptionProvider
import com.veldato.treconesdk.utils.PermissionUtils
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Entry point of the SDK: consumption queries and the reports sent to the collecting server,
 * whose URL is the system property veldato.sdk.collector.url.
 */
@Keep
class VeldatoSDK(val context: Context) {

    val consumptionProvider = ConsumptionProvider(context)

    fun launch() {
        Log.i(TAG, "SDK launched; usage access " +
            (if (PermissionUtils.hasPermissionToReadNetworkHistory(context)) "granted" else "missing") +
            "; collector " + (System.getProperty(COLLECTOR_URL_PROPERTY) ?: "not set"))
    }

    /** Sends the data plan (keys such as MOBILE, TARIFF_DATA) to the collecting server. */
    fun reportDataPlan(dataPlan: Map<String, String>) = report("DATA_PLAN", dataPlan)

    /** Sends the known wifi networks (MAC to "ssid##--##connections") to the collecting server. */
    fun reportWifiNetworks(wifiNetworks: Map<String, String>) = report("WIFI_NETWORKS", wifiNetworks)

    /**
     * POSTs the map as one JSON object, on a thread of its own, with the report type in the
     * X-Report-Type header. Without a collector URL nothing is sent.
     */
    private fun report(type: String, values: Map<String, String>) {
        val url = System.getProperty(COLLECTOR_URL_PROPERTY)
        if (url == null) {
            Log.i(TAG, "$type report not sent: $COLLECTOR_URL_PROPERTY is not set")
            return
        }
        val body = JSONObject(values).toString().toByteArray(Charsets.UTF_8)
        thread(name = "sdk-report-$type") {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.connectTimeout = TIMEOUT_MILLIS
                    connection.readTimeout = TIMEOUT_MILLIS
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.setRequestProperty("X-Report-Type", type)
                    connection.outputStream.use { it.write(body) }
                    Log.i(TAG, "$type report sent to $url: HTTP ${connection.responseCode}")
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                Log.e(TAG, "$type report to $url failed", e)
            }
        }
    }

    companion object {
        const val COLLECTOR_URL_PROPERTY = "veldato.sdk.collector.url"
        private const val TAG = "VeldatoSDK"
        private const val TIMEOUT_MILLIS = 15_000
    }
}
