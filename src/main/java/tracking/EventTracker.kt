/*
 * Sends screen views and bare named events to the analytics instance held by the application
 * object, and writes log messages only to the local log.
 */
package tracking

import android.os.Bundle
import android.util.Log
import com.google.firebase.analytics.FirebaseAnalytics
import com.veldato.coco.CocoApp

/**
 * Screen views and tracked types, sent to Firebase Analytics.
 */
object EventTracker {

    fun trackScreen(screenName: String, source: String?) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        // A null source leaves the SOURCE parameter out of the event instead of sending it empty.
        source?.let { bundle.putString(FirebaseAnalytics.Param.SOURCE, it) }
        CocoApp.instance.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    fun trackType(type: String) = track(type)

    fun track(event: String) {
        CocoApp.instance.getFirebaseAnalytics().logEvent(event, null)
    }

    fun log(message: String, category: String) {
        Log.i(category, message)
    }
}
