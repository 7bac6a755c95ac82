package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.helpers.ConnectionType
import app.helpers.NetworkUtils
import app.settings.PlanPreferences

/**
 * Keeps PlanPreferences.connectedByWifi in step with the active network; MainActivityMVVM reacts
 * to its changes.
 */
class ConnectivityBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        PlanPreferences.connectedByWifi = NetworkUtils.connectionType == ConnectionType.WIFI
    }
}
