package device

import android.content.Context

object DeviceInfoHelper {

    /**
     * The first package that runs under uid, or "Unknown" when none does (such as the tethering
     * and removed-apps uids of NetworkStats).
     */
    fun getPackageByUid(context: Context, uid: Int): String =
        context.packageManager.getPackagesForUid(uid)?.firstOrNull() ?: "Unknown"
}
