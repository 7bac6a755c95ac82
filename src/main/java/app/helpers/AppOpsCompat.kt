package app.helpers

import android.app.AppOpsManager
import android.os.Build
import androidx.annotation.RequiresApi

object AppOpsCompat {
    /**
     * The usage-stats app op of the given app, read without throwing (API 29+).
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    fun checkOpNoThrow(appOpsManager: AppOpsManager, uid: Int, packageName: String): Int =
        appOpsManager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName)
}
