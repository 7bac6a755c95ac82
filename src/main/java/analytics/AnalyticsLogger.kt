package analytics

import android.os.Bundle
import app.settings.PlanPreferences
import com.veldato.coco.CocoApp

/**
 * The app's events, sent to Firebase Analytics as TRE_<type>_<event>, e.g. TRE_SCREEN_ABOUT_US.
 */
object AnalyticsLogger {

    fun logEvent(type: EventType, event: String, params: Map<String, String> = emptyMap()) {
        val bundle = Bundle()
        params.forEach { (key, value) -> bundle.putString(key, value) }
        CocoApp.instance.getFirebaseAnalytics().logEvent("TRE_${type.name}_$event", bundle)
    }

    /**
     * Logs the event with the number of times it has happened on this device.
     */
    fun countEvent(type: EventType, event: String) {
        val key = "${type.name}_$event".lowercase()
        val count = PlanPreferences.analyticsPreferences.getInt(key, 0) + 1
        PlanPreferences.analyticsPreferences.edit().putInt(key, count).apply()
        logEvent(type, event, mapOf("count" to count.toString()))
    }
}
