/*
 * Ties each member gender to the string the backend uses for it.
 */
package com.seldedex.ma2.userinfo.entity

/**
 * Gender of a member, with the value the backend uses.
 */
enum class NautilusUserGenderType(val value: String) {
    MALE("male"),
    FEMALE("female"),
    OTHER("other");

    companion object {
        /**
         * The match is exact and case-sensitive: "male" gives MALE, while "Male" or null gives
         * null.
         */
        fun fromValue(value: String?): NautilusUserGenderType? = values().firstOrNull { it.value == value }
    }
}
