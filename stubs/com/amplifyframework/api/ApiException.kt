// Stand-in for Amplify's API error (AWS API services that can't be had here).
package com.amplifyframework.api

import com.amplifyframework.AmplifyException

class ApiException(message: String, recoverySuggestion: String) : AmplifyException(message, recoverySuggestion)
