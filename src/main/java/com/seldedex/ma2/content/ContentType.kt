/*
 * Maps content kinds to their API strings; fromApiValue gives null for a null or unknown string.
 */
package com.seldedex.ma2.content

/**
 * コンテンツ種別
 */
enum class ContentType(val apiValue: String) {
    COMMON("common"),
    FAVORITE_SHOP("favorite_shop"),
    PRIVATE("private");

    companion object {
        internal fun fromApiValue(value: String?): ContentType? = values().firstOrNull { it.apiValue == value }
    }
}
