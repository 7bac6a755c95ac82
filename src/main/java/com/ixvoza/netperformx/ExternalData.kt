package com.ixvoza.netperformx

import androidx.annotation.Keep
import com.ixvoza.netperformx.data.Cause
import com.ixvoza.netperformx.data.ErrorResponse
import com.ixvoza.netperformx.data.Response
import com.ixvoza.netperformx.data.Success
import core.KeyValidator
import org.json.JSONObject

/**
 * ExternalData.
 *
 * The class allows the user to collect additional key-value information that is serialized to JSON and handed over with send().
 *
 * ```
 * val externalData = ExternalData()
 *
 * externalData.putBoolean("a", true)
 * externalData.putFloat("b", 1.9f)
 * externalData.putInt("c", 325)
 * externalData.putString("d", "any string")
 *
 * externalData.send()
 * ```
 *
 * Every instance of ExternalData is independent from any other instance.
 *
 * To provide your own identifier, pass it as the key parameter of send().
 */
@Keep
class ExternalData(private val pairs: MutableList<Pair<String, Any?>> = mutableListOf()) {

    /**
     * putBoolean
     * puts a boolean value in the bucket.
     */
    fun putBoolean(key: String, value: Boolean?) {
        add(Pair(key, value))
    }

    /**
     * putFloat
     * puts a float value in the bucket.
     */
    fun putFloat(key: String, value: Float?) {
        add(Pair(key, value))
    }

    /**
     * putInt
     * puts an int value in the bucket.
     */
    fun putInt(key: String, value: Int?) {
        add(Pair(key, value))
    }

    /**
     * putLong
     * puts a long value in the bucket.
     */
    fun putLong(key: String, value: Long?) {
        add(Pair(key, value))
    }

    /**
     * Records the key with an explicit JSON null value.
     */
    internal fun putNull(key: String) {
        add(Pair(key, null))
    }

    /**
     * putString
     * puts a string value in the bucket.
     */
    fun putString(key: String, value: String?) {
        add(Pair(key, value))
    }

    /**
     * toString
     * describes the bucket as a JSON object string.
     */
    override fun toString(): String {
        val jsonObject = JSONObject()
        pairs.forEach {
            // Null values are stored as JSONObject.NULL so the key stays in the output with an
            // explicit null. A plain put with null would drop the key. For a repeated key the last
            // added value wins, although the list keeps every entry.
            jsonObject.put(it.first, it.second ?: JSONObject.NULL)
        }
        return jsonObject.toString()
    }

    private fun add(pair: Pair<String, Any?>) {
        // Entries keep insertion order and are never cleared, so a second send() sends everything
        // added so far again.
        pairs.add(pair)
    }

    /**
     * send
     * sends the data inside the bucket with a specific identifier.
     * @param key [String] to identify the source of the information
     * @return [Response] with a success flag when the data is accepted, [Cause.NetPerformInactive]
     * when it is not, or [Cause.NonRecoverableProblem] when an exception occurs
     */
    fun send(key: String = DEFAULT_KEY): Response<Boolean, Cause> {
        return try {
            // toString() runs inside the try, so a JSON failure such as a NaN or infinite float is
            // returned as NonRecoverableProblem instead of being thrown.
            val result = KeyValidator.sendExternalData(key, toString())

            when {
                result -> Success(result)
                result.not() -> ErrorResponse(Cause.NetPerformInactive)
                else -> throw NoWhenBranchMatchedException()
            }
        } catch (e: Exception) {
            ErrorResponse(Cause.NonRecoverableProblem(e))
        }
    }

    companion object {
        private const val DEFAULT_KEY = "netperformx"
    }
}
