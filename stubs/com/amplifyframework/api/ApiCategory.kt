// Stand-in for Amplify's API category (AWS API services that can't be had here): REST calls.
package com.amplifyframework.api

import com.amplifyframework.api.rest.RestOptions
import com.amplifyframework.api.rest.RestResponse
import com.amplifyframework.core.Consumer

class ApiCategory internal constructor(private val configured: () -> Boolean) {

    /**
     * Unconfigured, Amplify refuses the call, as the real one does; configured, the AWS endpoint
     * cannot be reached from here, so the failure callback gets that error.
     */
    fun get(request: RestOptions, onSuccess: Consumer<RestResponse>, onFailure: Consumer<ApiException>) {
        check(configured()) { "Tried to get a plugin before it was configured.  Make sure you call Amplify.configure() first." }
        onFailure.accept(ApiException("GET ${request.path} failed: the REST endpoint cannot be reached",
            "Check the network connection and the API's endpoint in amplifyconfiguration.json"))
    }
}
