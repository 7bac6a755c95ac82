package com.veldato.treconesdk.api.model

import android.net.ConnectivityManager
import androidx.annotation.Keep
import traffic.TrafficEntry

/**
 * Mobile and wifi bytes of the time from initTimestamp to endTimestamp.
 */
@Keep
data class ConsumptionBucket(
    val initTimestamp: Long,
    val endTimestamp: Long,
    val mobileConsumption: DataConsumption,
    val wifiConsumption: DataConsumption) {

    /** A bucket holding only the entry, over the entry's own time. */
    constructor(entry: TrafficEntry) : this(
        entry.startTimestamp, entry.endTimestamp, DataConsumption(), DataConsumption()) {
        update(entry)
    }

    /** Adds the entry's bytes to the consumption of its network type. */
    fun update(entry: TrafficEntry) {
        val consumption = if (entry.networkType == ConnectivityManager.TYPE_WIFI) wifiConsumption else mobileConsumption
        consumption.receivedBytes += entry.receivedBytes
        consumption.transmittedBytes += entry.transmittedBytes
    }
}
