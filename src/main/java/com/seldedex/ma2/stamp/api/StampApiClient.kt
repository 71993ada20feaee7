/*
 * Talks to the stamp card endpoints. StampApiClient is the suspend interface the screens use, and
 * StampApiClientImpl forwards each call to the Retrofit StampApi, wrapped in callStampApi for
 * error mapping and logging. stampRetrofit builds the Retrofit instance with a header interceptor
 * and the shared moshi, which also parses error bodies. The stamp rally client reuses
 * stampRetrofit and callStampApi, so changes here affect both modules.
 */
package com.seldedex.ma2.stamp.api

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import com.seldedex.ma2.stamp.StampCard
import com.seldedex.ma2.stamp.StampPrizeExchangeResult
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** スタンプカードAPIクライアント (the member is the one of NautilusApp.pid). */
internal interface StampApiClient {
    /**
     * Returns the wrapper object rather than a bare list, matching a JSON object that has a
     * stampCardList field.
     */
    suspend fun getStampCards(): StampCardListResponse

    suspend fun getStampCard(stampCardId: Int): StampCard

    /**
     * Sends the read code together with optional coordinates.
     */
    suspend fun checkIn(stampCardId: Int, request: StampCheckInRequest): StampCheckInResponse

    suspend fun exchangePrize(stampCardId: Int, prizeId: Int, request: StampPrizeExchangeRequest): StampPrizeExchangeResult
}

/**
 * The paths have no leading slash, so Retrofit resolves them under the base URL's path rather than
 * at the host root.
 */
internal interface StampApi {
    @GET("stamp/v1/stamp_cards")
    suspend fun getStampCards(): StampCardListResponse

    @GET("stamp/v1/stamp_cards/{id}")
    suspend fun getStampCard(@Path("id") id: Int): StampCard

    @POST("stamp/v1/stamp_cards/{id}/check_in")
    suspend fun checkIn(@Path("id") id: Int, @Body body: StampCheckInRequest): StampCheckInResponse

    @POST("stamp/v1/stamp_cards/{id}/prizes/{prizeId}/exchange")
    suspend fun exchangePrize(@Path("id") id: Int, @Path("prizeId") prizeId: Int, @Body body: StampPrizeExchangeRequest): StampPrizeExchangeResult
}

internal data class StampCardListResponse(val stampCardList: List<StampCard>)

/**
 * Moshi omits null properties by default, so without a location the coordinates are left out of
 * the request body.
 */
internal data class StampCheckInRequest(val code: String, val latitude: Double?, val longitude: Double?)

/** [exchangedPrizeList]: the auto-exchange prizes this check-in earned. */
internal data class StampCheckInResponse(val exchangedPrizeList: List<StampPrizeExchangeResult>)

internal data class StampPrizeExchangeRequest(val prizeType: String)

/**
 * Parsed from error bodies in callStampApi. Both fields are nullable because a body may lack them.
 */
internal data class StampApiErrorResponse(override val errorCode: String?, override val errorMessage: String?) : MaBaasApiErrorResponse

internal class StampApiClientImpl(config: NautilusAppConfig) : StampApiClient {
    /**
     * The "stamp" host name selects this module's base URL through stampRetrofit.
     */
    private val api = stampRetrofit("stamp", config).create(StampApi::class.java)

    override suspend fun getStampCards() = callStampApi { api.getStampCards() }

    override suspend fun getStampCard(stampCardId: Int) = callStampApi { api.getStampCard(stampCardId) }

    override suspend fun checkIn(stampCardId: Int, request: StampCheckInRequest) = callStampApi { api.checkIn(stampCardId, request) }

    override suspend fun exchangePrize(stampCardId: Int, prizeId: Int, request: StampPrizeExchangeRequest) =
        callStampApi { api.exchangePrize(stampCardId, prizeId, request) }
}

/** The client the stamp screens share; built on first use, after NautilusApp is initialized. */
internal val stampApiClient: StampApiClient by lazy { StampApiClientImpl(NautilusApp.nautilusConfig) }

/**
 * Shared by the Retrofit converter and by callStampApi. The date adapter is added before
 * KotlinJsonAdapterFactory so that it takes precedence, turning JSON strings into
 * NautilusZonedDateTime and back through dateTimeString.
 */
private val moshi = Moshi.Builder().add(object {
    @FromJson
    fun fromJson(value: String) = NautilusZonedDateTime(value)

    @ToJson
    fun toJson(value: NautilusZonedDateTime) = value.dateTimeString
}).add(KotlinJsonAdapterFactory()).build()

/**
 * Retrofit for the module host [host] (sandbox or public host by environment); every call carries the
 * API key, the stage and the member's PID (X-Pid).
 */
internal fun stampRetrofit(host: String, config: NautilusAppConfig): Retrofit {
    // The interceptor runs on every request, so a pid set after the client was built is still
    // sent. header() replaces any header of the same name that is already present.
    val client = NetworkUtil.okHttpClient(NetworkClientSettings(10)).newBuilder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("X-Api-Key", config.apiKey).header("X-Baas-Stage", config.environment.baasStage)
            .apply { NautilusApp.pid?.let { header("X-Pid", it) } }.build())
    }.build()
    // The base URL is derived from the host name and the configured environment.
    return NetworkUtil.retrofit(NetworkUtil.baseUrl(host, config.environment), moshi, client)
}

/** HTTP errors become [MaBaasApiInvalidStatusCodeException] (from the error body when it can be read); every failure is logged. */
internal suspend fun <T> callStampApi(block: suspend () -> T): T =
    callBaasApi({ body, _ -> moshi.adapter(StampApiErrorResponse::class.java).fromJson(body) }, logIf = { true }, block)
