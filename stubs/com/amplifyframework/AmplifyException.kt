// Stand-in for Amplify (AWS sign-in and API services that can't be had here): the exception it throws.
package com.amplifyframework

open class AmplifyException(message: String, val recoverySuggestion: String) : Exception(message)
