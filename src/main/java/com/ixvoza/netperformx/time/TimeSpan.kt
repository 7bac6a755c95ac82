/*
 * Holds a start and an end wall-clock time, and converts them to and from epoch milliseconds using
 * the system default zone.
 */
package com.ixvoza.netperformx.time

import androidx.annotation.Keep
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

@Keep
data class TimeSpan(val start: LocalDateTime, val end: LocalDateTime) {
    /**
     * Each epoch-millisecond value becomes a local time in the default zone as it stands at
     * construction.
     */
    constructor(
        startMillis: Long,
        endMillis: Long
    ) : this(
        Instant.ofEpochMilli(startMillis).atZone(ZoneId.systemDefault()).toLocalDateTime(),
        Instant.ofEpochMilli(endMillis).atZone(ZoneId.systemDefault()).toLocalDateTime()
    )

    /**
     * Recomputed on every read, so changing the default zone later changes the result.
     */
    val startTs: Long
        get() = ZonedDateTime.of(
            start,
            ZoneId.systemDefault()
        ).toInstant().toEpochMilli()
    val endTs: Long
        get() = ZonedDateTime.of(
            end,
            ZoneId.systemDefault()
        ).toInstant().toEpochMilli()
}
