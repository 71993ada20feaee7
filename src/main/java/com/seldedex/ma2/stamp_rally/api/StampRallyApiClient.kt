/*
 * Mirrors the stamp card client for stamp rallies. The screens call StampRallyApiClient, whose
 * implementation forwards to the Retrofit StampRallyApi through callStampApi. Because it reuses
 * stampRetrofit and callStampApi from the stamp API, the same headers, date adapter, error mapping
 * and logging apply here.
 */
package com.seldedex.ma2.stamp_rally.api

import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.core.NautilusAppConfig
import com.seldedex.ma2.stamp.api.callStampApi
import com.seldedex.ma2.stamp.api.stampRetrofit
import com.seldedex.ma2.stamp_rally.StampRally
import com.seldedex.ma2.stamp_rally.StampRallyCheckInResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** スタンプラリーAPIクライアント (the member is the one of NautilusApp.pid). */
internal interface StampRallyApiClient {
    suspend fun getStampRallies(): StampRallyListResponse

    suspend fun getStampRally(stampRallyId: Int): StampRally

    /**
     * Returns the visited spot and the prizes achieved. The request's coordinates are null when
     * the rally does not require a location.
     */
    suspend fun checkIn(stampRallyId: Int, request: StampRallyCheckInRequest): StampRallyCheckInResult
}

internal interface StampRallyApi {
    @GET("stamp_rally/v1/stamp_rallies")
    suspend fun getStampRallies(): StampRallyListResponse

    @GET("stamp_rally/v1/stamp_rallies/{id}")
    suspend fun getStampRally(@Path("id") id: Int): StampRally

    @POST("stamp_rally/v1/stamp_rallies/{id}/check_in")
    suspend fun checkIn(@Path("id") id: Int, @Body body: StampRallyCheckInRequest): StampRallyCheckInResult
}

/**
 * Wraps the stampRallyList field of the list response.
 */
internal data class StampRallyListResponse(val stampRallyList: List<StampRally>)

internal data class StampRallyCheckInRequest(val code: String, val latitude: Double?, val longitude: Double?)

internal class StampRallyApiClientImpl(config: NautilusAppConfig) : StampRallyApiClient {
    /**
     * The "stamprally" host name selects this module's base URL.
     */
    private val api = stampRetrofit("stamprally", config).create(StampRallyApi::class.java)

    override suspend fun getStampRallies() = callStampApi { api.getStampRallies() }

    override suspend fun getStampRally(stampRallyId: Int) = callStampApi { api.getStampRally(stampRallyId) }

    override suspend fun checkIn(stampRallyId: Int, request: StampRallyCheckInRequest) = callStampApi { api.checkIn(stampRallyId, request) }
}

/** The client the stamp rally screens share; built on first use, after NautilusApp is initialized. */
internal val stampRallyApiClient: StampRallyApiClient by lazy { StampRallyApiClientImpl(NautilusApp.nautilusConfig) }
