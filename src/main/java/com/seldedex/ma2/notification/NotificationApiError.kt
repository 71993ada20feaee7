package com.seldedex.ma2.notification

/**
 * 通知APIがエラーを返した時の内容
 */
data class NotificationApiError(
    val statusCode: Int?,
    val errorCode: String?,
    val errorMessage: String?,
)
