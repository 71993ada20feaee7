/*
 * Wraps a backend date-time string and reparses it on each zonedDateTime access; the secondary
 * constructor first formats a ZonedDateTime down to whole seconds.
 */
package com.seldedex.ma2.core.datetime

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * A date-time of the backend: an ISO-8601 string with offset such as "2024-04-01T10:00:00+09:00".
 * [dateTimeString] keeps the string as given; [zonedDateTime] parses it (null when it can't be).
 */
data class NautilusZonedDateTime(val dateTimeString: String) {

    /**
     * Equality compares only the strings, so the same instant written with different offsets gives
     * unequal values.
     */
    constructor(zonedDateTime: ZonedDateTime) : this(zonedDateTime.format(DatetimeUtil.ISO_FORMATTER))

    val zonedDateTime: ZonedDateTime?
        get() = runCatching { ZonedDateTime.parse(dateTimeString, DateTimeFormatter.ISO_OFFSET_DATE_TIME) }.getOrNull()

    override fun toString(): String = dateTimeString
}
