/*
 * One app's details together with its mobile and wifi byte counts.
 */
package com.veldato.treconesdk.api.model

import androidx.annotation.Keep

@Keep
data class AppConsumption(
    val appInfo: AppInfo,
    val mobileConsumption: DataConsumption,
    val wifiConsumption: DataConsumption)
