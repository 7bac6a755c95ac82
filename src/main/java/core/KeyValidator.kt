package core

import preferences.Preferences
import status.NetPerformStatus

object KeyValidator {
    private val KEY = Regex("[A-Za-z0-9_.-]{1,64}")

    /**
     * Hands json to NetPerform under key, where it replaces what that key had: false when
     * NetPerform is not active. A key other than 1 to 64 letters, digits, '_', '.' or '-' throws
     * IllegalArgumentException.
     */
    fun sendExternalData(key: String, json: String): Boolean {
        require(KEY.matches(key)) { "Invalid external data key: $key" }
        if (!NetPerformStatus.isActive()) return false
        Preferences.putString("external.$key", json)
        return true
    }
}
