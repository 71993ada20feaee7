package com.seldedex.ma2.util.network

import retrofit2.HttpException

/**
 * A backend call answered with an error status. Built from the parsed error body when there is
 * one ([errorCode], [errorMessage] from it), else from the failure itself.
 */
class MaBaasApiInvalidStatusCodeException : Exception {
    val statusCode: Int?
    val errorCode: String?
    val errorMessage: String?

    constructor(errorResponse: MaBaasApiErrorResponse) : super(errorResponse.errorMessage) {
        statusCode = errorResponse.statusCode
        errorCode = errorResponse.errorCode
        errorMessage = errorResponse.errorMessage
    }

    constructor(cause: Throwable) : super(cause.message, cause) {
        statusCode = (cause as? HttpException)?.code()
        errorCode = null
        errorMessage = cause.message
    }
}

/**
 * What an error body of the backend gives; each module's error response class implements it.
 */
interface MaBaasApiErrorResponse {
    /** Only for bodies that carry the status themselves. */
    val statusCode: Int? get() = null
    val errorCode: String?
    val errorMessage: String?
}
