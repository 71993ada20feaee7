/*
 * Pairs a field with a direction and renders them as the key:order text the content API takes for
 * sorting; the enum apiValues are the names sent over the wire.
 */
package com.seldedex.ma2.content

/**
 * コンテンツのソートキー
 */
data class ContentSortKey(val keyName: KeyName, val order: Order) {
    enum class KeyName(val apiValue: String) {
        SORT_NUMBER("sort_number"),
        PUBLISH_START_DATE_TIME("publish_start_date_time"),
        PUBLISH_END_DATE_TIME("publish_end_date_time"),
    }

    enum class Order(val apiValue: String) {
        ASCENDING("asc"),
        DESCENDING("desc"),
    }

    /** e.g. "sort_number:asc" */
    internal val apiValue: String get() = "${keyName.apiValue}:${order.apiValue}"
}
