package provider

import android.content.Context
import android.content.pm.PackageManager

/**
 * Names of apps from PackageManager.
 */
class PackageNameMapper(context: Context) {

    val packageManager: PackageManager = context.packageManager

    /**
     * The label of the installed app, or packageName when it is not installed.
     */
    fun getLabel(packageName: String): String = try {
        packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString()
    } catch (_: PackageManager.NameNotFoundException) {
        packageName
    }

    /**
     * The first package of uid, or "uid:<uid>" for a uid without packages (system and removed
     * apps, tethering).
     */
    fun getPackageName(uid: Int): String = packageManager.getPackagesForUid(uid)?.firstOrNull() ?: "uid:$uid"
}
