package com.veldato.coco.mvvm.data.model.consumption

/**
 * Row of excluded_apps_table; checked is 1 for an excluded app. An id of 0 lets SQLite assign the
 * next one on insert.
 */
data class ExcludedAppEntity(val id: Int,
                             val packageName: String?,
                             val dataQuantity: Long,
                             val checked: Int)
