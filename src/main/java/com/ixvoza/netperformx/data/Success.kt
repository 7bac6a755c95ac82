/*
 * Success side of Response, holding the data that get() returns.
 */
package com.ixvoza.netperformx.data

import androidx.annotation.Keep

@Keep
data class Success<T>(val data: T) : Response<T, Nothing>() {
    override fun get(): T = data
}
