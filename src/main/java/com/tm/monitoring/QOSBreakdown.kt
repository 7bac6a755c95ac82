/*
 * Carries full, limited and no-service times plus a total, all defaulting to zero.
 */
package com.tm.monitoring

import androidx.annotation.Keep

@Keep
data class QOSBreakdown(
    val timeFullService: Long = 0L,
    val timeLimitedService: Long = 0L,
    val timeNoService: Long = 0L,
    val totalTime: Long = 0L
)
