package com.veldato.coco.mvvm.data.model.operators

/** CRM reply for one MCC (Gson; JSON keys are the property names). */
data class OperatorResponse(
    val mcc: String,
    val cableOperators: List<CableOperatorGroup>,
    val mobileOperators: List<MobileOperatorGroup>?
)

/** Fixed-line operator names sharing one access type (fiber or not). */
data class CableOperatorGroup(
    val isFiber: Boolean,
    val operators: List<String>
)

/** Mobile operators of one kind: main (network owners) or not. */
data class MobileOperatorGroup(
    val isMain: Boolean,
    val operators: List<MobileOperator>
)
