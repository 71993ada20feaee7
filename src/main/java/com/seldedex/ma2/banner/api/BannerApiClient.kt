package com.seldedex.ma2.banner.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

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

    private val bannerApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(NetworkUtil.okHttpClient(NetworkClientSettings(NETWORK_TIMEOUT_SECONDS)))
        .build()
        .create(BannerApi::class.java)

    override suspend fun getBanners(pid: String?, category: String?): GetBannersResponse =
        callApi { bannerApi.getBanners(pid, category) }

    override suspend fun sendBannerLog(pid: String?, request: SendBannerLogRequest): SendBannerLogResponse =
        callApi { bannerApi.sendBannerLog(pid, request) }

    /** HTTP errors become [MaBaasApiInvalidStatusCodeException], from the error body when it parses. */
    private suspend fun <T> callApi(call: suspend () -> T): T {
        try {
            return call()
        } catch (t: HttpException) {
            Plank.dd("callApi failed")
            val errorResponse = runCatching {
                t.response()?.errorBody()?.source()?.let {
                    moshi.adapter(BannerApiErrorResponse::class.java).fromJson(it)
                }
            }.getOrNull()
            errorResponse?.let {
                throw MaBaasApiInvalidStatusCodeException(it.copy(statusCode = t.code()))
            } ?: throw MaBaasApiInvalidStatusCodeException(t)
        }
    }
}
