package com.veldato.coco.mvvm.data.model.operators

/** A mobile operator and its MNCs (3-digit strings, as NetworkUtils.getOperatorName pads them). */
data class MobileOperator(
    val name: String,
    val mncList: List<String>
)
