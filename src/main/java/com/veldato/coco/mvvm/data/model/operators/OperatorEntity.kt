package com.veldato.coco.mvvm.data.model.operators

/**
 * Row of the operators table. isRecommended is stored in the isMain column; mncs is a
 * comma-separated MNC list.
 */
data class OperatorEntity(val mcc: String,
                          val name: String,
                          val isMobile: Boolean,
                          val isRecommended: Boolean = false,
                          val mncs: String = "",
                          val isFiber: Boolean = false,
                          val deleted: Boolean = false)
