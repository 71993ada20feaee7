package com.seldedex.ma2.stamp.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.StampPrizeExchangeResult
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * スタンプカードAPIクライアント.
 */
internal interface StampApiClient {
    val apiKey: String
    val developmentEnvironment: DevelopmentEnvironment

    suspend fun getStampCards(pid: String?): StampCardListResponse

    suspend fun getStampCard(stampCardId: Int, pid: String?): StampCard

    suspend fun checkIn(stampCardId: Int, pid: String?, request: StampCheckInRequest): StampCheckInResponse

    suspend fun exchangePrize(stampCardId: Int, prizeId: Int, pid: String?, request: StampPrizeExchangeRequest): StampPrizeExchangeResult
}

internal interface StampApi {
    @GET("stamp/v1/stamp_cards")
    suspend fun getStampCards(
        @Header("X-Api-Key") apiKey: String,
        @Header("X-Baas-Stage") baasStage: String,
        @Header("X-Pid") pid: String?
    ): StampCardListResponse

    @GET("stamp/v1/stamp_cards/{stampCardId}")
    suspend fun getStampCard(
        @Header("X-Api-Key") apiKey: String,
        @Header("X-Baas-Stage") baasStage: String,
        @Header("X-Pid") pid: String?,
        @Path("stampCardId") stampCardId: Int
    ): StampCard

    @POST("stamp/v1/stamp_cards/{stampCardId}/check_in")
    suspend fun checkIn(
        @Header("X-Api-Key") apiKey: String,
        @Header("X-Baas-Stage") baasStage: String,
        @Header("X-Pid") pid: String?,
        @Path("stampCardId") stampCardId: Int,
        @Body body: StampCheckInRequest
    ): StampCheckInResponse

    @POST("stamp/v1/stamp_cards/{stampCardId}/prizes/{prizeId}/exchange")
    suspend fun exchangePrize(
        @Header("X-Api-Key") apiKey: String,
        @Header("X-Baas-Stage") baasStage: String,
        @Header("X-Pid") pid: String?,
        @Path("stampCardId") stampCardId: Int,
        @Path("prizeId") prizeId: Int,
        @Body body: StampPrizeExchangeRequest
    ): StampPrizeExchangeResult
}

internal data class StampCardListResponse(val stampCardList: List<StampCard>)

internal data class StampCheckInRequest(val code: String, val latitude: Double?, val longitude: Double?)

/** [exchangedPrizeList]: the auto-exchange prizes this check-in earned. */
internal data class StampCheckInResponse(val exchangedPrizeList: List<StampPrizeExchangeResult>)

internal data class StampPrizeExchangeRequest(val prizeType: String)

internal data class StampApiErrorResponse(
    override val errorCode: String?,
    override val errorMessage: String?
) : MaBaasApiErrorResponse

/** Reads and writes [NautilusZonedDateTime] as its ISO-8601 string. */
internal object NautilusZonedDateTimeAdapter {
    @FromJson
    fun fromJson(value: String) = NautilusZonedDateTime(value)

    @ToJson
    fun toJson(value: NautilusZonedDateTime) = value.dateTimeString
}

/**
 * HTTP errors become [MaBaasApiInvalidStatusCodeException] (from the error body when it can be read).
 */
internal suspend fun <T> callStampApi(moshi: Moshi, block: suspend () -> T): T {
    try {
        return block()
    } catch (t: Throwable) {
        Plank.dd("callApi failed")
        if (t !is HttpException) throw t
        val errorResponse = runCatching {
            t.response()?.errorBody()?.source()?.let { moshi.adapter(StampApiErrorResponse::class.java).fromJson(it) }
        }.getOrNull()
        throw errorResponse?.let { MaBaasApiInvalidStatusCodeException(it) } ?: MaBaasApiInvalidStatusCodeException(t)
    }
}

internal fun stampMoshi(): Moshi = Moshi.Builder().add(NautilusZonedDateTimeAdapter).add(KotlinJsonAdapterFactory()).build()

internal class StampApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int = 10
) : StampApiClient {

    companion object {
        private const val API_BASE_URL_SANDBOX = "https://stamp-sandbox.example/"
        private const val API_BASE_URL_PRODUCTION = "https://stamp.example/"
    }

    private val baseUrl: String
        get() = when (developmentEnvironment) {
            DevelopmentEnvironment.SANDBOX_STAGING,
            DevelopmentEnvironment.SANDBOX_PRODUCTION -> API_BASE_URL_SANDBOX
            DevelopmentEnvironment.PUBLIC_STAGING,
            DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
        }

    private val moshi = stampMoshi()

    private val api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)))
        .build()
        .create(StampApi::class.java)

    private val stage: String get() = developmentEnvironment.baasStage

    override suspend fun getStampCards(pid: String?) = callStampApi(moshi) { api.getStampCards(apiKey, stage, pid) }

    override suspend fun getStampCard(stampCardId: Int, pid: String?) =
        callStampApi(moshi) { api.getStampCard(apiKey, stage, pid, stampCardId) }

    override suspend fun checkIn(stampCardId: Int, pid: String?, request: StampCheckInRequest) =
        callStampApi(moshi) { api.checkIn(apiKey, stage, pid, stampCardId, request) }

    override suspend fun exchangePrize(stampCardId: Int, prizeId: Int, pid: String?, request: StampPrizeExchangeRequest) =
        callStampApi(moshi) { api.exchangePrize(apiKey, stage, pid, stampCardId, prizeId, request) }
}

/** The client the stamp screens share; built on first use, after NautilusApp is initialized. */
internal val stampApiClient: StampApiClient by lazy {
    StampApiClientImpl(NautilusApp.nautilusConfig.apiKey, NautilusApp.nautilusConfig.environment)
}
