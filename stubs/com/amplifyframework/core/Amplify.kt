// Stand-in for Amplify (AWS sign-in and API services that can't be had here): plugins and configuration.
package com.amplifyframework.core

import android.content.Context
import com.amplifyframework.AmplifyException
import com.amplifyframework.api.ApiCategory

object Amplify {
    private val plugins = mutableListOf<Any>()
    private var configured = false

    @JvmField
    val API = ApiCategory { configured }

    @JvmStatic
    fun addPlugin(plugin: Any) {
        plugins += plugin
    }

    /**
     * Reads res/raw/amplifyconfiguration; without it, as in this build, configuring fails.
     */
    @JvmStatic
    fun configure(context: Context) {
        if (context.resources.getIdentifier("amplifyconfiguration", "raw", context.packageName) == 0)
            throw AmplifyException("No amplifyconfiguration resource", "Add res/raw/amplifyconfiguration.json")
        configured = true
    }
}
