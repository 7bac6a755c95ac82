/*
 * Holds a Wi-Fi network's MAC, SSID and a connection count that starts at zero.
 */
package com.veldato.coco.mvvm.data.model.wifi

data class WifiNetworkEntity (val mac: String,
                              val ssid: String,
                              val connections: Int = 0)
