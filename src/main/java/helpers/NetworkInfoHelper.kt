package helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.veldato.coco.CocoApp
import com.veldato.coco.utils.ConnectionType

/**
 * The current connection of the phone and the signal of its mobile network.
 */
object NetworkInfoHelper {

    /**
     * WIFI on a Wi-Fi network, the generation of the data network on a cellular one, UNKNOWN with
     * no network. Reading the data network type needs READ_PHONE_STATE.
     */
    fun getConnection(): ConnectionType {
        val context = CocoApp.instance
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?: return ConnectionType.UNKNOWN
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return ConnectionType.WIFI
        if (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return ConnectionType.UNKNOWN
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return when (telephonyManager.dataNetworkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM ->
                ConnectionType.MOBILE_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
            TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> ConnectionType.MOBILE_3G
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> ConnectionType.MOBILE_4G
            TelephonyManager.NETWORK_TYPE_NR -> ConnectionType.MOBILE_5G
            else -> ConnectionType.UNKNOWN
        }
    }

    /**
     * Signal strength of the mobile network in dBm, as text; empty when the system gives none
     * (always before Android 9).
     */
    fun getSignal(context: Context): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return ""
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.signalStrength?.cellSignalStrengths?.firstOrNull()?.dbm?.toString() ?: ""
    }
}
