package com.veldato.coco.mvvm.data.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One row of the main screen's drawer menu: an icon and a title, or a separator line.
 */
data class NavigationMenuItemMVVM(
    @DrawableRes val iconRes: Int?,
    @StringRes val titleRes: Int,
    val isSeparator: Boolean = false
)
