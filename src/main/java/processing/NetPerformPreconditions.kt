/*
 * Checks two conditions in order and reports the first one that fails: the monitor must exist,
 * then the usage-stats app-op of this app's own uid and package must equal the mode given at
 * construction. Success carries no value.
 */
package processing

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import com.ixvoza.netperformx.data.Cause
import com.ixvoza.netperformx.data.ErrorResponse
import com.ixvoza.netperformx.data.Response
import com.ixvoza.netperformx.data.Success
import status.NetPerformStatus

/**
 * NetPerform must be active and the app must have usage access: its GET_USAGE_STATS app-op in
 * grantedMode (AppOpsManager.MODE_ALLOWED).
 */
class NetPerformPreconditions(private val context: Context, private val grantedMode: Int) : Preconditions {

    override fun verify(): Response<Unit, Cause> {
        if (!NetPerformStatus.isActive()) return ErrorResponse(Cause.NetPerformInactive)
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        @Suppress("DEPRECATION")
        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
        return if (mode == grantedMode) Success(Unit) else ErrorResponse(Cause.MissingPermissions(Manifest.permission.PACKAGE_USAGE_STATS))
    }
}
