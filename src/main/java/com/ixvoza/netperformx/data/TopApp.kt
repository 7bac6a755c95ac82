package com.ixvoza.netperformx.data

import androidx.annotation.Keep

/**
 * TopApp
 * an app's data use in a time span.
 * @property packageName the package of the app (the first one of its uid).
 * @property appName the label of the app.
 * @property mobileUsage the mobile data of the app.
 * @property wifiUsage the wifi data of the app.
 * @property percentage the app's share of all apps' mobile and wifi data, 0 to 100.
 */
@Keep
data class TopApp(
    val packageName: String,
    val appName: String,
    val mobileUsage: DataUsage,
    val wifiUsage: DataUsage,
    val percentage: Float,
)
