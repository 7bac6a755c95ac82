package com.veldato.coco.utils

/**
 * The kind of connection a network sample is taken on; type is the value stored in
 * connectivity_table.connectionType.
 */
enum class ConnectionType(val type: Int) {
    UNKNOWN(0),
    WIFI(1),
    MOBILE_2G(2),
    MOBILE_3G(3),
    MOBILE_4G(4),
    MOBILE_5G(5)
}
