package com.ixvoza.netperformx.data

import androidx.annotation.Keep

/**
 * The result of a NetPerformX call: Success with its data, or ErrorResponse with its cause.
 */
@Keep
sealed class Response<out T, out E> {
    /**
     * The data of a Success; null for an ErrorResponse.
     */
    open fun get(): T? = null
}
