package time

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

object TimestampConverter {
    /**
     * Epoch milliseconds as local time in the device's zone.
     */
    fun toLocalDateTime(epochMillis: Long): LocalDateTime =
        Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalDateTime()
}
