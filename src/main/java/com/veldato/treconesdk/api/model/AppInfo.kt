/*
 * An app's uid, package, display name and icon; the icon may be null.
 */
package com.veldato.treconesdk.api.model

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class AppInfo(val uid: Int, val packageName: String, val appName: String, val icon: Drawable?)
