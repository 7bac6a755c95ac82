/*
 * Handles the Retrofit reply for an operator lookup and stores the result. On a successful,
 * non-null body it turns each cable operator name into an entity. It then makes the first main
 * mobile group into recommended entities, and the first non-main group into further entities
 * ordered by MNC count. The whole list goes to the DAO in one insertAll call, while failures only
 * print a line.
 */
package app.helpers

import com.veldato.coco.CocoApp
import com.veldato.coco.mvvm.data.model.operators.MobileOperator
import com.veldato.coco.mvvm.data.model.operators.OperatorEntity
import com.veldato.coco.mvvm.data.model.operators.OperatorResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OperatorFetchCallback : Callback<OperatorResponse> {
    override fun onFailure(call: Call<OperatorResponse?>, t: Throwable) {
        println("ExampleCRM - failure")
    }

    override fun onResponse(call: Call<OperatorResponse?>, response: Response<OperatorResponse?>) {
        if (response.isSuccessful && response.body() != null) {
            val operatorResponse = response.body()
            val operators = mutableListOf<OperatorEntity>()

            // Convertir operadores de cable a entidades
            val cableOperatorEntities = operatorResponse!!.cableOperators.flatMap { cableOp ->
                cableOp.operators.map { name ->
                    OperatorEntity(
                        mcc = operatorResponse.mcc,
                        name = name,
                        isMobile = false,
                        isFiber = cableOp.isFiber
                    )
                }
            }
            operators.addAll(cableOperatorEntities)

            // Convertir operadores móviles a entidades
            val mobileOperatorEntities = operatorResponse.mobileOperators

            if (!mobileOperatorEntities.isNullOrEmpty()){
                val aux = mutableListOf<OperatorEntity>()
                // Only the first group flagged isMain is used. Its operators become recommended
                // and keep their MNC lists as comma-joined text, which getOperatorName later
                // splits.
                if (mobileOperatorEntities.any { it.isMain}) {
                    aux.addAll(mobileOperatorEntities.first { it.isMain }.operators.map { mobOp ->
                        OperatorEntity(
                            mcc = operatorResponse.mcc,
                            name = mobOp.name,
                            isMobile = true,
                            isRecommended = true,
                            mncs = mobOp.mncList.joinToString(",")
                        )
                    })
                    operators.addAll(aux)
                }
                if (mobileOperatorEntities.any { !it.isMain }) {
                    // Only the first non-main group is used, sorted ascending by MNC count. An
                    // operator whose joined MNC list equals that of a recommended entry is stored
                    // with blank mncs, so lookups match the recommended entry instead.
                    operators.addAll(mobileOperatorEntities.first { !it.isMain }.operators.sortedWith(MncSizeComparator()).map { mobOp ->
                        OperatorEntity(
                            mcc = operatorResponse.mcc,
                            name = mobOp.name,
                            isMobile = true,
                            isRecommended = false,
                            mncs = if (aux.any { it.mncs == mobOp.mncList.joinToString(",") }) "" else mobOp.mncList.joinToString(",")
                        )
                    })

                }
            }

            // Guardar en la base de datos
            val dao = CocoApp.instance.localDB.getOperatorDao()
            // Inserts everything in the order it was built: cable entities, then recommended ones,
            // then the rest.
            dao.insertAll(*operators.toTypedArray())
        }
        else
            println("ExampleCRM - response failure")
    }

    class MncSizeComparator : Comparator<MobileOperator> {
        /**
         * Compares list sizes only. sortedWith is stable, so operators with equal sizes keep their
         * response order.
         */
        override fun compare(o1: MobileOperator, o2: MobileOperator): Int {
            return o1.mncList.size.compareTo(o2.mncList.size)
        }
    }
}
