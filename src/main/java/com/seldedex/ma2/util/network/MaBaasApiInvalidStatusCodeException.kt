/*
 * Turns failed backend calls into one exception type. callBaasApi runs a request and, on an
 * HttpException, asks a parser supplied by the module to read the error body. It then throws the
 * exception built from the parsed body or, when parsing fails or yields nothing, from the
 * HttpException itself.
 */
package com.seldedex.ma2.util.network

import com.seldedex.ma2.tools.logging.Plank
import okio.BufferedSource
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
        // statusCode comes from the body, whose default is null, not from the HTTP response.
        statusCode = errorResponse.statusCode
        errorCode = errorResponse.errorCode
        errorMessage = errorResponse.errorMessage
    }

    constructor(cause: Throwable) : super(cause.message, cause) {
        // Set only when the cause is an HttpException, e.g. 503; any other cause leaves it null.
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

/**
 * Runs [block]; an [HttpException] becomes [MaBaasApiInvalidStatusCodeException], from the error body
 * read by [errorResponse] (given the body and the status code) when it can be read, else from the
 * exception. Failures for which [logIf] is true are logged first; anything else is rethrown as is.
 */
internal suspend fun <T> callBaasApi(
    errorResponse: (BufferedSource, Int) -> MaBaasApiErrorResponse?,
    logIf: (Throwable) -> Boolean = { it is HttpException },
    block: suspend () -> T
): T {
    try {
        return block()
    } catch (t: Throwable) {
        // Logging happens before the type check, so a custom logIf can log failures that are then
        // rethrown unchanged, such as coroutine cancellation.
        if (logIf(t)) Plank.dd("callApi failed")
        if (t !is HttpException) throw t
        // runCatching turns a missing body, a throwing parser and a parser returning null all into
        // null, which leads to the fallback constructor on the next line.
        val response = runCatching { t.response()?.errorBody()?.source()?.let { errorResponse(it, t.code()) } }.getOrNull()
        throw response?.let { MaBaasApiInvalidStatusCodeException(it) } ?: MaBaasApiInvalidStatusCodeException(t)
    }
}
