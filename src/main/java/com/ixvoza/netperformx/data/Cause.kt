package com.ixvoza.netperformx.data

import androidx.annotation.Keep

/**
 * Cause
 *
 * this is a wrapper for the causes of the errors.
 */
sealed class Cause {
    @Keep
    data class NonRecoverableProblem(val throwable: Throwable) : Cause()

    @Keep
    data class MissingPermissions(val permission: String) : Cause()

    /**
     * A single shared instance, so match it with `is` or `==`.
     */
    @Keep
    object NetPerformInactive : Cause()
}
