package com.veldato.coco.mvvm.data.model.wifi

/**
 * DAO for the wifi_networks table. Implemented by WifiNetworkDao_Impl.
 */
interface WifiNetworkDao {
    fun getAllWifiNetworks(): List<WifiNetworkEntity>
}
