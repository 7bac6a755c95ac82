/*
 * Background work that records the current network type and, when location is on, its signal
 * strength. On Android Q and later, doWork registers a default-network callback and leaves the
 * report to it. Before Q, it reads the active network's capabilities directly. reportNetwork
 * writes fields into the single NetworkType.WIFI and NetworkType.MOBILE instances and stores each
 * with addData. On WiFi it stores a WiFi record and then, given phone-state permission, a mobile
 * record; on cellular it stores only a mobile record.
 */
package com.veldato.coco.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import helpers.NetworkInfoHelper

/**
 * appContext is kept as a property because the callbacks and reportNetwork still use it after
 * doWork has returned.
 */
class NetworkReporterWorker(val appContext: Context, workerParams: WorkerParameters) : Worker(
    appContext,
    workerParams
) {

    /**
     * From Q on, the callback is registered and success returns at once. The report then arrives
     * from the callback, not during doWork: the callback reports the current network once and
     * unregisters itself.
     */
    override fun doWork(): Result {
        val connectivityManager =
            appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // The S and Q branches register identical callbacks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    reportNetwork(networkCapabilities)
                    // Unregistering on the first capabilities event limits each run to one report.
                    // A default-network callback receives the current network's capabilities soon
                    // after it is registered.
                    connectivityManager.unregisterNetworkCallback(this)
                }

                // reportNetwork does nothing with null, so a lost network stores no record. The
                // callback stays registered until a later capabilities change.
                override fun onLost(network: Network) {
                    super.onLost(network)
                    reportNetwork(null)
                }
            }
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(
                    network: Network,
                    networkCapabilities: NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    reportNetwork(networkCapabilities)
                    connectivityManager.unregisterNetworkCallback(this)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    reportNetwork(null)
                }
            }
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
        } else {
            // Before Q the capabilities are read synchronously; with no active network they can be
            // null, and then nothing is stored.
            val capabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            reportNetwork(capabilities)
        }

        // Success is returned whether or not anything was stored, and on Q and later before the
        // callback has run.
        return Result.success()
    }

    /**
     * Only WiFi and cellular transports produce records; null capabilities or any other transport
     * return without storing anything.
     */
    fun reportNetwork(capabilities: NetworkCapabilities?) {
        val telephonyManager =
            appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        if (capabilities != null) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // WIFI is one shared instance, so each report overwrites its fields in place
                // before addData stores them.
                val wifiNetwork = NetworkType.WIFI
                wifiNetwork.connectionType =
                    ConnectionType.WIFI.type // Through WiFi connection_type as WiFi
                val wm = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // rssi is in dBm and is stored as its string form, so -58 becomes "-58".
                val wifiInfo: WifiInfo = wm.connectionInfo
                val wifiStrength = wifiInfo.rssi.toString()
                wifiNetwork.signal = wifiStrength
                wifiNetwork.addData()
                // Without phone-state permission the WiFi record stands alone, since the mobile
                // record needs the telephony network type.
                if (ContextCompat.checkSelfPermission(
                        appContext,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                val mobileNetwork = NetworkType.MOBILE
                // On WiFi the voice network type is used. connectionType isn't set in this branch,
                // so MOBILE keeps whatever connection type it last held.
                mobileNetwork.networkBy = telephonyManager.voiceNetworkType
                try {
                    // The signal is read only with location on: from P through LocationManager,
                    // and earlier through the secure LOCATION_MODE setting, which reads as off
                    // when absent.
                    val isLocationEnabled: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val locationManager =
                            appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        locationManager.isLocationEnabled
                    } else {
                        val mode = Settings.Secure.getInt(
                            appContext.contentResolver, Settings.Secure.LOCATION_MODE,
                            Settings.Secure.LOCATION_MODE_OFF
                        )
                        mode != Settings.Secure.LOCATION_MODE_OFF
                    }
                    if (isLocationEnabled) { // If GPS(Location) is ON
                        // With location off, signal isn't assigned and keeps the value from the
                        // shared instance's last report.
                        mobileNetwork.signal = NetworkInfoHelper.getSignal(appContext)
                    }
                    mobileNetwork.addData()
                } catch (e: Exception) {
                    // Failures while reading the signal or storing the data skip this report
                }
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                if (ContextCompat.checkSelfPermission(
                        appContext,
                        Manifest.permission.READ_PHONE_STATE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }

                val mobileNetwork = NetworkType.MOBILE
                // Cellular uses the data network type, unlike the voice type used in the WiFi
                // branch.
                mobileNetwork.networkBy = telephonyManager.dataNetworkType
                mobileNetwork.connectionType =
                    NetworkInfoHelper.getConnection()
                        .type
                // If the helper reports WiFi or unknown despite the cellular transport, nothing is
                // stored, so a mobile record never carries either value from here.
                if (mobileNetwork.connectionType == ConnectionType.WIFI.type ||
                    mobileNetwork.connectionType == ConnectionType.UNKNOWN.type
                ) {
                    return
                }
                try {
                    val isLocationEnabled: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val locationManager =
                            appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        locationManager.isLocationEnabled
                    } else {
                        val mode = Settings.Secure.getInt(
                            appContext.contentResolver, Settings.Secure.LOCATION_MODE,
                            Settings.Secure.LOCATION_MODE_OFF
                        )
                        mode != Settings.Secure.LOCATION_MODE_OFF
                    }
                    if (isLocationEnabled) { // If GPS(Location) is ON
                        mobileNetwork.signal =
                            NetworkInfoHelper.getSignal(appContext)
                    }
                    mobileNetwork.addData()
                } catch (e: Exception) {
                    // Failures while reading the signal or storing the data skip this report
                }
            }
        }
    }
}
