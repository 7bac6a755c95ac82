/*
 * Stores two survey answers in the survey file; the profile counts as complete once neither still
 * reads the "UNKNOWN" default.
 */
package app.settings

object UserInfoPreferences : PreferenceStore() {
    var userInfoGenre by StringPreference<String>("GENRE", StringType.String)

    var userInfoAge by StringPreference<String>("AGE", StringType.String)

    val isUserInfoComplete: Boolean
        get() = userInfoGenre != "UNKNOWN" && userInfoAge != "UNKNOWN"
}
