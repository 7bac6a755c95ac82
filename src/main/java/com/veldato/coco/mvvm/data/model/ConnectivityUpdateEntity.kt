package com.veldato.coco.mvvm.data.model

/**
 * Partial row of connectivity_table: the columns an update of the row with this id rewrites.
 */
data class ConnectivityUpdateEntity(val id: Int?,
                                    val elapsedTime: Long,
                                    val signalMedia: Int)
