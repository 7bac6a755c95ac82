package app.consumption

import android.app.usage.NetworkStats
import com.veldato.treconesdk.api.model.AppConsumption

// Matches entries without a real package name, except tethering (-5) and removed apps (-4)
object SystemAppFilter : (AppConsumption) -> Boolean {
    override fun invoke(consumption: AppConsumption): Boolean {
        // Checks for the literal string "null", not for a null reference.
        return consumption.appInfo.packageName == "null"
                && consumption.appInfo.uid != NetworkStats.Bucket.UID_TETHERING
                && consumption.appInfo.uid != NetworkStats.Bucket.UID_REMOVED
    }
}
