package app.settings

object UserInfoPreferences : PreferenceStore() {
    val userInfoGenre by StringPreference<String>("GENRE", StringType.String)

    val userInfoAge by StringPreference<String>("AGE", StringType.String)

    /**
     * True only once both answers differ from the "UNKNOWN" default.
     */
    val isUserInfoComplete: Boolean
        get() = userInfoGenre != "UNKNOWN" && userInfoAge != "UNKNOWN"
}
