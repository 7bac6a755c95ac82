package com.veldato.coco.mvvm.data.model

/**
 * Row of connectivity_table. An id of 0 lets SQLite assign the next one on insert.
 */
data class ConnectivityEntity(val id: Long,
                              val connectionType: Int,
                              val dateStampStart: Long,
                              val dateStampEnd: Long,
                              val elapsedTime: Long,
                              val signalMedia: Int)
