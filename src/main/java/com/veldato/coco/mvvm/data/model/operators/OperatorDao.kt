package com.veldato.coco.mvvm.data.model.operators

/**
 * DAO for the operators table. Implemented by OperatorDao_Impl.
 */
interface OperatorDao {
    /** Stores the rows; a row with the same key (mcc, name, isMobile, isFiber) is replaced. */
    fun insertAll(vararg operators: OperatorEntity)

    /** Mobile operators of the mcc that are not marked deleted. */
    fun getMobileOperators(mcc: String): List<OperatorEntity>

    /** Cable operators (fiber and ADSL) of the mcc that are not marked deleted. */
    fun getCableOperators(mcc: String): List<OperatorEntity>
}
