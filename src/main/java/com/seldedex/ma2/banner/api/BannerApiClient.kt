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
        private const val API_BASE_URL_SANDBOX = "https://banner-sandbox.example/"
        private const val API_BASE_URL_PUBLIC = "https://banner.example/"
        private const val NETWORK_TIMEOUT_SECONDS = 30
    }

    private val baseUrl: String
        get() = when (developmentEnvironment) {
            DevelopmentEnvironment.SANDBOX_STAGING,
            DevelopmentEnvironment.SANDBOX_PRODUCTION ->
                API_BASE_URL_SANDBOX
            DevelopmentEnvironment.PUBLIC_STAGING,
            DevelopmentEnvironment.PUBLIC_PRODUCTION ->
                API_BASE_URL_PUBLIC
        }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val bannerApi = NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(NETWORK_TIMEOUT_SECONDS)))
        .create(BannerApi::class.java)

    private val errorResponse = { body: BufferedSource, statusCode: Int ->
        moshi.adapter(BannerApiErrorResponse::class.java).fromJson(body)?.copy(statusCode = statusCode)
    }

    override suspend fun getBanners(pid: String?, category: String?): GetBannersResponse =
        callBaasApi(errorResponse) { bannerApi.getBanners(pid, category) }

    override suspend fun sendBannerLog(pid: String?, request: SendBannerLogRequest): SendBannerLogResponse =
        callBaasApi(errorResponse) { bannerApi.sendBannerLog(pid, request) }
}
