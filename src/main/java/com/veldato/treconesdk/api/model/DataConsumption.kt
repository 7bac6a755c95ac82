package com.veldato.treconesdk.api.model

import android.app.usage.NetworkStats
import androidx.annotation.Keep

/**
 * Bytes of one network type; update adds a NetworkStats bucket to what is already counted.
 */
@Keep
data class DataConsumption(var receivedBytes: Long = 0, var transmittedBytes: Long = 0) {

    fun update(bucket: NetworkStats.Bucket) {
        receivedBytes += bucket.rxBytes
        transmittedBytes += bucket.txBytes
    }

    fun totalBytes(): Long = receivedBytes + transmittedBytes
}
