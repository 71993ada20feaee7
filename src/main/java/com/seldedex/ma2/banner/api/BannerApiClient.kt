/*
 * Wraps the Retrofit banner API for the given environment. The service base URL, a Moshi parser
 * and an HTTP client with a 30-second timeout are built once per instance. Each call runs through
 * callBaasApi, together with a parser for error bodies.
 */
package com.seldedex.ma2.banner.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource

interface BannerApiClient {
    val developmentEnvironment: DevelopmentEnvironment

    suspend fun getBanners(pid: String?, category: String?): GetBannersResponse

    suspend fun sendBannerLog(pid: String?, request: SendBannerLogRequest): SendBannerLogResponse
}

internal class BannerApiClientImpl(
    override val developmentEnvironment: DevelopmentEnvironment
) : BannerApiClient {

    companion object {
        private const val NETWORK_TIMEOUT_SECONDS = 30
    }

    private val baseUrl: String get() = NetworkUtil.baseUrl("banner", developmentEnvironment)

    /**
     * Declared before bannerApi and errorResponse because Kotlin runs property initializers in
     * declaration order; if moved below them, it would still be null while they are built.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val bannerApi = NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(NETWORK_TIMEOUT_SECONDS)))
        .create(BannerApi::class.java)

    /**
     * Parses an error body into BannerApiErrorResponse and copies the HTTP status into it, because
     * the parsed body alone leaves statusCode at its null default. Gives null when the body parses
     * to nothing.
     */
    private val errorResponse = { body: BufferedSource, statusCode: Int ->
        moshi.adapter(BannerApiErrorResponse::class.java).fromJson(body)?.copy(statusCode = statusCode)
    }

    override suspend fun getBanners(pid: String?, category: String?): GetBannersResponse =
        callBaasApi(errorResponse) { bannerApi.getBanners(pid, category) }

    override suspend fun sendBannerLog(pid: String?, request: SendBannerLogRequest): SendBannerLogResponse =
        callBaasApi(errorResponse) { bannerApi.sendBannerLog(pid, request) }
}
