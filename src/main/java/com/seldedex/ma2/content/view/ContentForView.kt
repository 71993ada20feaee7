/*
 * Flattens a Content into the fields that a list row and the detail screen show.
 */
package com.seldedex.ma2.content.view

import com.seldedex.ma2.content.Content
import com.seldedex.ma2.content.ContentType
import java.time.format.DateTimeFormatter

/**
 * 一覧表示用のコンテンツ
 */
data class ContentForView(
    val contentId: Int,
    val contentType: ContentType?,
    val title: String,
    val publishDate: String,
    val imageUrl: String?,
    val isFavorite: Boolean,
) {
    /**
     * A null title becomes an empty string. The date is formatted as year/month/day when a zoned
     * date-time is available; otherwise the raw string is shown. Only the first image is used, and
     * no images gives null.
     */
    constructor(content: Content) : this(
        contentId = content.contentId,
        contentType = content.contentType,
        title = content.contentTitle.orEmpty(),
        publishDate = content.publishStartDateTime.zonedDateTime?.format(DATE_FORMAT) ?: content.publishStartDateTime.dateTimeString,
        imageUrl = content.contentImages?.firstOrNull()?.imageUrl,
        isFavorite = content.isFavorite,
    )

    companion object {
        internal val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")
    }
}
