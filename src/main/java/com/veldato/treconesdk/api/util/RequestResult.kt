/*
 * Success wraps the data and Failure wraps a message; Nothing lets Failure stand in for any
 * RequestResult type.
 */
package com.veldato.treconesdk.api.util

import androidx.annotation.Keep

@Keep
sealed class RequestResult<out T> {

    @Keep
    data class Success<out T>(val data: T) : RequestResult<T>()

    @Keep
    data class Failure(val error: String) : RequestResult<Nothing>()
}
