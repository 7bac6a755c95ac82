package testing

import android.content.Context
import app.settings.AlertPreferences
import app.settings.PermissionCounters
import app.settings.PlanPreferences
import app.settings.PreferenceStore
import app.settings.UserInfoPreferences
import com.veldato.coco.CocoApp

/**
 * Robolectric gives each test a new app with new preference files, while the app's preference stores
 * are objects made once per JVM. This points the stores at the files of the test's app, as on a phone,
 * where the process and its app start together, and joins CocoApp to them again as its onCreate does.
 */
object FreshPreferences {
    fun reopen() {
        val app = CocoApp.instance
        val files = mapOf("sharedData" to "CocoSharedData", "preferences" to "${app.packageName}_preferences",
            "surveyPreferences" to "${app.packageName}_survey_preferences",
            "analyticsPreferences" to "${app.packageName}_analytics_preferences")
        for (store in listOf(AlertPreferences, PlanPreferences, UserInfoPreferences, PermissionCounters)) {
            for ((field, file) in files) {
                PreferenceStore::class.java.getDeclaredField(field).apply { isAccessible = true }
                    .set(store, app.getSharedPreferences(file, Context.MODE_PRIVATE))
            }
        }
        AlertPreferences.preferences.registerOnSharedPreferenceChangeListener(app)
    }
}
