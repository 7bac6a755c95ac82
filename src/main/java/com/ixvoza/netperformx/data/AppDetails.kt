package com.ixvoza.netperformx.data

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

/**
 * AppDetails is a data class that holds details about an application installed on the device.
 *
 * @property packageName The package name of the application.
 * @property appName The name of the application.
 * @property uid The unique identifier (UID) of the application.
 * @property icon The icon of the application, represented as a Drawable object.
 */
@Keep
data class AppDetails(val packageName: String, val appName: String, val uid: Int, val icon: Drawable? = null)
