/*
 * Writes the message and stack trace of each failed REST call to the error log under one fixed
 * tag.
 */
package lc

import android.util.Log
import com.amplifyframework.api.ApiException
import com.amplifyframework.core.Consumer

/**
 * Logs a failed REST call.
 */
object ErrorLogger : Consumer<ApiException> {
    override fun accept(value: ApiException) {
        Log.e("CocoLogDebug", value.message, value)
    }
}
