package com.seldedex.ma2.content

/**
 * コンテンツAPIがエラーを返した時の内容
 */
data class ContentApiError(
    val statusCode: Int?,
    val errorCode: String?,
    val errorMessage: String?,
)
