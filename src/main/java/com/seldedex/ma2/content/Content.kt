package com.seldedex.ma2.content

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime

/**
 * コンテンツ
 */
data class Content(
    val contentId: Int,
    val contentType: ContentType?,
    val categoryId: Int?,
    val contentTitle: String?,
    val contentText: String?,
    val sortNumber: Int?,
    val publishStartDateTime: NautilusZonedDateTime,
    val publishEndDateTime: NautilusZonedDateTime?,
    val eventStartDateTime: NautilusZonedDateTime?,
    val contentImages: List<ContentImage>?,
    val isFavorite: Boolean,
)

/**
 * コンテンツ画像
 */
data class ContentImage(val imageUrl: String)
