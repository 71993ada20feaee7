/*
 * Maps the backend's answer-type strings to enum values; fromValue gives UNKNOWN for null or any
 * string it does not match.
 */
package com.seldedex.ma2.userinfo.entity

/**
 * How a survey item is answered, with the value the backend uses.
 */
enum class NautilusUserEnqueteAnswerType(val value: String) {
    SINGLE_SELECTION("single_selection"),
    MULTIPLE_SELECTION("multiple_selection"),
    FREE_TEXT("free_text"),

    /** A type this SDK does not know. */
    UNKNOWN("");

    companion object {
        fun fromValue(value: String?): NautilusUserEnqueteAnswerType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
