// Stand-in for Amplify's REST response (AWS API services that can't be had here).
package com.amplifyframework.api.rest

class RestResponse(val code: Int, private val body: ByteArray) {
    val data = Data(body)

    class Data(val rawBytes: ByteArray) {
        fun asString() = String(rawBytes, Charsets.UTF_8)
    }
}
