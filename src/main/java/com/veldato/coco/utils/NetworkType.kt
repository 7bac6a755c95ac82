package com.veldato.coco.utils

import android.telephony.TelephonyManager
import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.ConnectivityEntity

/**
 * The two networks a sample can be taken on. NetworkReporterWorker fills in the fields of one and
 * calls addData; the fields keep their last values between samples.
 */
enum class NetworkType {
    WIFI,
    MOBILE;

    /** ConnectionType.type of the network. */
    var connectionType: Int = ConnectionType.UNKNOWN.type

    /** Signal strength in dBm, as text; null until read. */
    var signal: String? = null

    /** TelephonyManager.NETWORK_TYPE_* of the mobile network (not a column of the table). */
    var networkBy: Int = TelephonyManager.NETWORK_TYPE_UNKNOWN

    /**
     * Stores the current values as one sample of connectivity_table taken now (start and end both
     * now, no elapsed time); a signal that is not a number is stored as 0.
     */
    fun addData() {
        val now = System.currentTimeMillis()
        CocoApp.instance.localDB.getAppDao().insertConnectivity(
            ConnectivityEntity(0, connectionType, now, now, 0, signal?.toIntOrNull() ?: 0))
    }
}
