package com.veldato.coco.mvvm.data.model.consumption

/**
 * Row of apps_table. An id of 0 lets SQLite assign the next one on insert.
 */
data class AppEntity(val id: Long,
                     val uid: Int,
                     val packageName: String?,
                     val name: String?,
                     val installDate: Long,
                     val uninstallDate: Long,
                     val versionCode: Long,
                     val versionName: String?)
