// Stand-in for Amplify's REST request options (AWS API services that can't be had here).
package com.amplifyframework.api.rest

class RestOptions private constructor(val path: String, val queryParameters: Map<String, String>) {

    class Builder {
        private var path = ""
        private val queryParameters = mutableMapOf<String, String>()

        fun addPath(path: String) = apply { this.path = path }

        fun addQueryParameters(parameters: Map<String, String>) = apply { queryParameters.putAll(parameters) }

        fun build() = RestOptions(path, queryParameters.toMap())
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
