/*
 * Estimates the backend's current time. `setServerTime` stores the gap between a server timestamp
 * and the device clock when it is called, and `now` adds that gap to the device clock. The result
 * is shown in the device's default time zone.
 */
package com.seldedex.ma2.server_time

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * The backend's clock, kept as its offset from the device clock; the offset is learned from the
 * Date header of the config answer (0 until then).
 */
object NautilusServerTime {
    @Volatile
    private var offsetMillis: Long = 0

    internal fun setServerTime(serverEpochMillis: Long) {
        // E.g. server 1,000,500 ms against device 1,000,000 ms stores 500, and `now` then runs 500
        // ms ahead of the device; `@Volatile` makes the new offset visible to readers on other
        // threads.
        offsetMillis = serverEpochMillis - System.currentTimeMillis()
    }

    fun now(): NautilusZonedDateTime =
        NautilusZonedDateTime(ZonedDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis() + offsetMillis), ZoneId.systemDefault()))
}
