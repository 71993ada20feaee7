/*
 * Declares the notification backend in two layers. `NotificationApiClient` is what the rest of the
 * module calls, and `NotificationApi` is the Retrofit mapping onto HTTP paths, headers and
 * queries. The implementation forwards each client call to the matching Retrofit call. The client
 * methods take `deviceId` first, while the Retrofit ones take the path's `pushId` first, so the
 * two argument orders differ and must be swapped when forwarding. The data classes are the JSON
 * bodies Moshi reads and writes, plus the error body that is filled in after parsing.
 */
package com.seldedex.ma2.notification.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 通知APIのクライアント。デバイス登録と通知履歴 (プッシュボックス) を扱う。
 */
internal interface NotificationApiClient {
    /**
     * The `pid` goes out as the X-Pid header; the response's `deviceId` is the one to send back in
     * later requests.
     */
    suspend fun registerDevice(pid: String?, request: RegisterDeviceRequest): RegisterDeviceResponse
    suspend fun getHistories(deviceId: String?): PushHistoryListResponse
    suspend fun getHistory(deviceId: String?, pushId: Int): PushHistory
    suspend fun deleteHistory(deviceId: String?, pushId: Int): DeleteHistoryResponse
}

/**
 * Paths are relative to the base URL the implementation builds for the "notification" service.
 */
internal interface NotificationApi {
    @POST("notification/v1/devices")
    suspend fun registerDevice(@Header("X-Pid") pid: String?, @Body body: RegisterDeviceRequest): RegisterDeviceResponse

    @GET("notification/v1/histories")
    suspend fun getHistories(@Query("deviceId") deviceId: String?): PushHistoryListResponse

    /**
     * `pushId` fills the `{pushId}` path segment and `deviceId` rides as a query parameter, e.g.
     * pushId 7 with device "d1" requests histories/7?deviceId=d1.
     */
    @GET("notification/v1/histories/{pushId}")
    suspend fun getHistory(@Path("pushId") pushId: Int, @Query("deviceId") deviceId: String?): PushHistory

    @DELETE("notification/v1/histories/{pushId}")
    suspend fun deleteHistory(@Path("pushId") pushId: Int, @Query("deviceId") deviceId: String?): DeleteHistoryResponse
}

/**
 * [deviceId] is the id this install already has (null on first registration); [installId] is set
 * only when an old install id is migrated.
 */
internal data class RegisterDeviceRequest(
    val token: String,
    val deviceId: String?,
    val installId: String?,
    val platform: String = "android",
)

/**
 * The id the server assigned to this install, to be sent as `deviceId` in later registrations and
 * history calls.
 */
internal data class RegisterDeviceResponse(val deviceId: String)

/**
 * One push sent to this device. [pushType] is "normal" or "lalert" (disaster information);
 * [transitionParameter] is the route or URL the push opens.
 */
internal data class PushHistory(
    val pushId: Int,
    val pushType: String,
    val title: String,
    val body: String,
    val transitionParameter: String?,
    val sentAt: String,
)

/**
 * The list comes inside a `histories` object rather than as a bare JSON array.
 */
internal data class PushHistoryListResponse(val histories: List<PushHistory>)

/**
 * Holds the id of the push that was deleted.
 */
internal data class DeleteHistoryResponse(val pushId: Int)

/**
 * `statusCode` defaults to null because the error body need not carry it; the implementation fills
 * it from the HTTP status with `copy`.
 */
internal data class NotificationApiErrorResponse(
    override val statusCode: Int? = null,
    override val errorCode: String?,
    override val errorMessage: String?,
) : MaBaasApiErrorResponse
