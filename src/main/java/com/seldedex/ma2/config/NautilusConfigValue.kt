/*
 * Wraps one raw config value and converts it on every read. intValue truncates fractions, so 2.9
 * gives 2, and it rejects a string such as "10.0". boolean accepts the strings only in lower case,
 * so "TRUE" gives null.
 */
package com.seldedex.ma2.config

/**
 * One value of the app config (or the caller's default when the key is missing), readable in the
 * forms the callers need.
 */
class NautilusConfigValue internal constructor(private val value: Any?) {
    /** The value as text; "" for null. Whole numbers read as "10", not "10.0". */
    val stringValue: String
        get() = when (value) {
            // Moshi decodes config numbers as Double, so 10 is held as 10.0 and printed as "10",
            // while 2.5 stays "2.5".
            null -> ""
            is Number -> value.toDouble().let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
            else -> value.toString()
        }

    /** The value as an Int; null when it is not a number. */
    val intValue: Int?
        get() = when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            else -> null
        }

    /** The value as a Boolean; null when it is neither a boolean nor "true"/"false". */
    val boolean: Boolean?
        get() = when (value) {
            is Boolean -> value
            is String -> value.toBooleanStrictOrNull()
            else -> null
        }
}
