package com.ixvoza.netperformx.time

import org.junit.Assert.assertEquals
import org.junit.Test

class TimeSpanTest {
    @Test
    fun millisRoundTripThroughLocalTime() {
        val span = TimeSpan(1_700_000_000_000L, 1_700_086_400_000L)
        assertEquals(1_700_000_000_000L, span.startTs)
        assertEquals(1_700_086_400_000L, span.endTs)
        assertEquals(span.start.plusDays(1), span.end)
    }
}
