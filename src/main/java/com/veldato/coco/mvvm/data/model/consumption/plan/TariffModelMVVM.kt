package com.veldato.coco.mvvm.data.model.consumption.plan

/**
 * A data plan as the configurator saves it: its type, the day its cycle starts and its limit in
 * bytes (-1 for unlimited).
 */
class TariffModelMVVM(val type: TariffType, val startDay: Int, val data: Long) {

    enum class TariffType {
        POSTPAID, PREPAID;

        /** The value stored in the plan type preference and compared by its readers. */
        fun toStringValue() = if (this == POSTPAID) "Recurrente" else "Prepago"
    }
}
