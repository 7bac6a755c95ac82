/*
 * Failure side of Response, carrying only an error value and no data.
 */
package com.ixvoza.netperformx.data

import androidx.annotation.Keep

@Keep
data class ErrorResponse<E>(val error: E) : Response<Nothing, E>()
