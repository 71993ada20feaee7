/*
 * Formats and compares date-time strings with java.time. Output uses a seconds-precision pattern
 * with offset, comparisons parse ISO offset strings and treat unreadable input as false, and
 * conversions return null instead of throwing.
 */
package com.seldedex.ma2.core.datetime

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAccessor
import java.util.Locale

/**
 * Date-time string helpers. Comparisons take ISO-8601 strings with offset.
 */
object DatetimeUtil {
    /**
     * Drops fractional seconds and writes the offset as "+09:00", or "Z" at zero offset, as the
     * XXX letters do.
     */
    internal val ISO_FORMATTER: DateTimeFormatter = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssXXX", Locale.ROOT)

    /** The device's current time as an ISO-8601 string with offset. */
    fun now(): String = ZonedDateTime.now().format(ISO_FORMATTER)

    /** True when [datetime] is strictly before [other]; false when either can't be read. */
    fun isBefore(datetime: String, other: String): Boolean =
        runCatching { parse(datetime).isBefore(parse(other)) }.getOrDefault(false)

    /** True when [datetime] is strictly after [other]; false when either can't be read. */
    fun isAfter(datetime: String, other: String): Boolean =
        runCatching { parse(datetime).isAfter(parse(other)) }.getOrDefault(false)

    /**
     * Reformats [beforeDatetimeString] read with [beforeDatetimeFormat] into [afterDatetimeFormat];
     * null when it can't be read. Fields the source lacks (a zone, a time) are not required.
     */
    fun changeFormat(beforeDatetimeString: String, beforeDatetimeFormat: String, afterDatetimeFormat: String): String? =
        runCatching {
            // Parsing into a raw TemporalAccessor needs only the fields the source pattern has;
            // formatting then fails, giving null, if the target pattern asks for a field the
            // source lacks.
            val parsed: TemporalAccessor = DateTimeFormatter.ofPattern(beforeDatetimeFormat, Locale.ROOT).parse(beforeDatetimeString)
            DateTimeFormatter.ofPattern(afterDatetimeFormat, Locale.ROOT).format(parsed)
        }.getOrNull()

    /** Formats epoch milliseconds in the device zone; null when [format] is invalid. */
    fun getDateTimeString(epochMillis: Long, format: String): String? = runCatching {
        // Converts the instant to the device's default zone, so the same millis give different
        // text on devices in different zones.
        DateTimeFormatter.ofPattern(format, Locale.ROOT).format(Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()))
    }.getOrNull()

    private fun parse(datetime: String): ZonedDateTime = ZonedDateTime.parse(datetime, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
}
