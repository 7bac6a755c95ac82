/*
 * Collects helpers that reach system services through the CocoApp instance and format values for
 * display. connectionType inspects the active network's transports. The format functions turn byte
 * counts and calendars into strings. getMcc and getOperatorName split the SIM operator code into
 * country and network parts, and the latter matches them against operators stored in the local
 * database.
 */
package app.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

import com.veldato.coco.CocoApp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.ln
import kotlin.math.pow

object NetworkUtils {
    val connectionType : ConnectionType
        get() {
            val conMgr = CocoApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkCapabilities = conMgr.getNetworkCapabilities(conMgr.activeNetwork)
            // Null capabilities, such as when there is no active network, are also reported as
            // MOBILE, so only a network with a Wi-Fi transport yields WIFI.
            return if (networkCapabilities != null) {
                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    ConnectionType.WIFI
                else
                    ConnectionType.MOBILE
            } else {
                ConnectionType.MOBILE
            }
        }

    @SuppressLint("DefaultLocale")
    fun formatBytes(bytes: Long): String {
        val unit = 1000
        val unitList = arrayOf("kB", "MB", "GB", "TB", "PB", "EB")
        if (bytes < unit) return "$bytes b"
        // exp is the truncated base-1000 logarithm: 1,500,000 gives exp 2, which prints "1.50 MB"
        // via unitList[1]. Values under 1000 return earlier, so exp is at least 1.
        val exp = (ln(bytes.toDouble()) / ln(unit.toDouble())).toInt()
        val bytePart = String.format("%.2f", bytes / unit.toDouble().pow(exp))
        return "$bytePart ${unitList[exp-1]}"
    }

    fun formatDate(cal: Calendar) : String{
        return SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime())!!
    }

    fun formatGb(showDecimal: Boolean, bytes : Long): String {
        // Divides by 1024 three times, so 1,610,612,736 bytes gives "1.50".
        val megas = bytes/1024f/1024f/1024f
        return if (showDecimal) String.format("%.2f",megas) else String.format("%.0f",megas)
    }

    fun formatGbSmall(bytes : Long, showDecimal: Boolean, decimals : Int, options: Int): String {
        // Bit 8 of options overrides decimals with 2, but when showDecimal is false zero decimals
        // are shown anyway. The unit is wrapped in a small tag, so the result is markup.
        val newDecimal = if ((options and 8) != 0) 2 else decimals //flag para usar siempre 2 decimales
        val showDig = if (showDecimal) newDecimal.toString() else "0"
        val megas = bytes/1024f/1024f/1024f
        return """${String.format("%.${showDig}f",megas)}<small> GB</small>"""
    }

    @SuppressLint("ServiceCast")
    fun getMcc(): String{
        return try {
            val tel = CocoApp.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val networkOperator = tel.simOperator //IndexOutOfBoundsException si el operador de la SIM es demasiado corto
            // The first three characters of the SIM operator code are taken as the MCC. Shorter
            // codes yield an empty string.
            networkOperator.substring(0, 3)
        } catch (e: IndexOutOfBoundsException){
            ""
        }
    }

    @SuppressLint("ServiceCast")
    fun getOperatorName(): String {
        val tel = CocoApp.instance.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val tmp = try {
            // The characters after the first three are left-padded with zeros to three digits, so
            // "21407" gives "007".
            var mnc = tel.simOperator.substring(3)
            while (mnc.length < 3) {
                mnc = "0$mnc"
            }
            mnc
        } catch (e: IndexOutOfBoundsException) {
            ""
        }
        var operator = ""
        if (tmp.isNotBlank()) {
            // Fetches the stored operators for the MCC and takes the name of the first one whose
            // comma-separated mncs contain the padded value. Only entries written in the same
            // three-digit form match, and the result is empty when none do.
            val mcc = if (getMcc().isBlank()) emptyList() else CocoApp.instance.localDB.getOperatorDao().getMobileOperators(getMcc())
            if (mcc.any { it.mncs.split(",").contains(tmp) })
                operator = mcc.first { it.mncs.split(",").contains(tmp) }.name
        }

        return operator
    }
}
