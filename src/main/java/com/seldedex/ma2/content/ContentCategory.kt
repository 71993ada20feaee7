package com.seldedex.ma2.content

/**
 * コンテンツカテゴリー
 */
data class ContentCategory(
    val categoryId: Int,
    val categoryName: String,
    val categoryAlias: String?,
)
