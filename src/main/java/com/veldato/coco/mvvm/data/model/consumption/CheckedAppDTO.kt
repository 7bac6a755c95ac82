package com.veldato.coco.mvvm.data.model.consumption

/**
 * An app ticked or unticked on the excluded-apps screen.
 */
data class CheckedAppDTO(val packageName: String, val dataQuantity: Long, val checked: Boolean)
