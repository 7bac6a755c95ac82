/*
 * Exposes alert settings as properties backed by the default preferences file, read and written on
 * each access.
 */
package app.settings

import app.helpers.FeatureCategory

object AlertPreferences : PreferenceStore() {

    var cycleLimitAlert by flagPreference(FeatureCategory.CYCLE_LIMIT_ALERT.keyName)

    val dataPlanLimitAlert by flagPreference(FeatureCategory.DATA_PLAN_LIMIT_ALERT.keyName)

    /**
     * Read-only float that returns 50 while its key is unset.
     */
    val customAlert: Float by BooleanOrFloatPreference(FeatureCategory.CUSTOM_ALERT.keyName, 50f, BoolFloatType.Float)

    var persistentNotification by flagPreference(FeatureCategory.PERSISTENT_NOTIFICATION.keyName)
}
