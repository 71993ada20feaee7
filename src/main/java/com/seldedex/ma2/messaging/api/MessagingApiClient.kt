package com.seldedex.ma2.messaging.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * In-app messages the server holds per analytics event, and the record of those shown.
 */
internal interface MessagingApiClient {
    suspend fun getMessages(pid: String?, eventId: String): InAppMessageListResponse
    suspend fun recordDisplay(pid: String?, messageId: Int): RecordDisplayResponse
}

internal interface MessagingApi {
    @GET("messaging/v1/messages")
    suspend fun getMessages(@Header("X-Pid") pid: String?, @Query("eventId") eventId: String): InAppMessageListResponse

    @POST("messaging/v1/messages/{messageId}/displays")
    suspend fun recordDisplay(@Header("X-Pid") pid: String?, @Path("messageId") messageId: Int): RecordDisplayResponse
}

/**
 * One in-app message. [actionType] "transition" opens the app route [action], "url" opens the
 * URL [action]; without [actionButtonText] the message has only its close button.
 */
internal data class InAppMessage(
    val messageId: Int,
    val eventId: String,
    val title: String?,
    val text: String,
    val imageUrl: String?,
    val actionButtonText: String?,
    val actionType: String?,
    val action: String?,
)

internal data class InAppMessageListResponse(val messages: List<InAppMessage>)

internal data class RecordDisplayResponse(val messageId: Int)

internal data class MessagingApiErrorResponse(
    override val statusCode: Int? = null,
    override val errorCode: String?,
    override val errorMessage: String?,
) : MaBaasApiErrorResponse

internal class MessagingApiClientImpl(
    developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int,
) : MessagingApiClient {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = NetworkUtil.baseUrl("messaging", developmentEnvironment)

    private val messagingApi = NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)))
        .create(MessagingApi::class.java)

    private val errorResponse = { body: BufferedSource, statusCode: Int ->
        moshi.adapter(MessagingApiErrorResponse::class.java).fromJson(body)?.copy(statusCode = statusCode)
    }

    override suspend fun getMessages(pid: String?, eventId: String) =
        callBaasApi(errorResponse, logIf = { false }) { messagingApi.getMessages(pid, eventId) }

    override suspend fun recordDisplay(pid: String?, messageId: Int) =
        callBaasApi(errorResponse, logIf = { false }) { messagingApi.recordDisplay(pid, messageId) }
}
