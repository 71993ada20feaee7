package com.seldedex.ma2.stamp_rally.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.stamp.api.callStampApi
import com.seldedex.ma2.stamp.api.stampMoshi
import com.seldedex.ma2.stamp_rally.StampRally
import com.seldedex.ma2.stamp_rally.StampRallyCheckInResult
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * スタンプラリーAPIクライアント.
 */
internal interface StampRallyApiClient {
    val apiKey: String
    val developmentEnvironment: DevelopmentEnvironment

    suspend fun getStampRallies(pid: String?): StampRallyListResponse

    suspend fun getStampRally(stampRallyId: Int, pid: String?): StampRally

    suspend fun checkIn(stampRallyId: Int, pid: String?, request: StampRallyCheckInRequest): StampRallyCheckInResult
}

internal interface StampRallyApi {
    @GET("stamp_rally/v1/stamp_rallies")
    suspend fun getStampRallies(
        @Header("X-Api-Key") apiKey: String,
        @Header("X-Baas-Stage") baasStage: String,
        @Header("X-Pid") pid: String?
    ): StampRallyListResponse

    @GET("stamp_rally/v1/stamp_rallies/{stampRallyId}")
    suspend fun getStampRally(
        @Header("X-Api-Key") apiKey: String,
        @Header("X-Baas-Stage") baasStage: String,
        @Header("X-Pid") pid: String?,
        @Path("stampRallyId") stampRallyId: Int
    ): StampRally

    @POST("stamp_rally/v1/stamp_rallies/{stampRallyId}/check_in")
    suspend fun checkIn(
        @Header("X-Api-Key") apiKey: String,
        @Header("X-Baas-Stage") baasStage: String,
        @Header("X-Pid") pid: String?,
        @Path("stampRallyId") stampRallyId: Int,
        @Body body: StampRallyCheckInRequest
    ): StampRallyCheckInResult
}

internal data class StampRallyListResponse(val stampRallyList: List<StampRally>)

internal data class StampRallyCheckInRequest(val code: String, val latitude: Double?, val longitude: Double?)

internal class StampRallyApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int = 10
) : StampRallyApiClient {

    companion object {
        private const val API_BASE_URL_SANDBOX = "https://stamprally-sandbox.example/"
        private const val API_BASE_URL_PRODUCTION = "https://stamprally.example/"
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
        .create(StampRallyApi::class.java)

    private val stage: String get() = developmentEnvironment.baasStage

    override suspend fun getStampRallies(pid: String?) = callStampApi(moshi) { api.getStampRallies(apiKey, stage, pid) }

    override suspend fun getStampRally(stampRallyId: Int, pid: String?) =
        callStampApi(moshi) { api.getStampRally(apiKey, stage, pid, stampRallyId) }

    override suspend fun checkIn(stampRallyId: Int, pid: String?, request: StampRallyCheckInRequest) =
        callStampApi(moshi) { api.checkIn(apiKey, stage, pid, stampRallyId, request) }
}

/** The client the stamp rally screens share; built on first use, after NautilusApp is initialized. */
internal val stampRallyApiClient: StampRallyApiClient by lazy {
    StampRallyApiClientImpl(NautilusApp.nautilusConfig.apiKey, NautilusApp.nautilusConfig.environment)
}
