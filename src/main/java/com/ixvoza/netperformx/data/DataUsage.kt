package com.ixvoza.netperformx.data

import androidx.annotation.Keep

/**
 * DataUsage
 * contains data usage information of mobile or wifi data.
 * @property rxBytes the amount of bytes downloaded.
 * @property txBytes the amount of bytes uploaded.
 */
@Keep
data class DataUsage(
    val rxBytes: Long = 0,
    val txBytes: Long = 0,
) {
    /**
     * Left empty so extensions can be declared on DataUsage.Companion and called as DataUsage.x().
     */
    companion object
    /**
     * totalBytes
     * returns the combination of Rx and Tx bytes.
     */
    val totalBytes get() = rxBytes + txBytes
}
