package com.seldedex.ma2.userinfo.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.tools.logging.Plank
import com.seldedex.ma2.util.network.MaBaasApiInvalidStatusCodeException
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * UserInfoApiClient over Retrofit.
 */
internal class UserInfoApiClientImpl(
    private val apiKey: String,
    developmentEnvironment: DevelopmentEnvironment,
    private val appInfo: NautilusAppInfo
) : UserInfoApiClient {

    companion object {
        private const val API_BASE_URL_SANDBOX = "https://userinfo-sandbox.example/"
        private const val API_BASE_URL_PUBLIC = "https://userinfo.example/"
        private const val TIMEOUT_SECONDS = 30
    }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_STAGING,
        DevelopmentEnvironment.SANDBOX_PRODUCTION -> API_BASE_URL_SANDBOX
        DevelopmentEnvironment.PUBLIC_STAGING,
        DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PUBLIC
    }

    private val api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(NetworkUtil.okHttpClient(NetworkClientSettings(TIMEOUT_SECONDS)))
        .build()
        .create(UserInfoApi::class.java)

    override suspend fun getUserAttribute(pid: String) =
        call { api.getUserAttribute(apiKey, appInfo.userAgent, pid) }

    override suspend fun putUserAttribute(pid: String, body: UserAttributeBody) {
        call { api.putUserAttribute(apiKey, appInfo.userAgent, pid, body) }
    }

    override suspend fun getUserEnquetes(pid: String) =
        call { api.getUserEnquetes(apiKey, appInfo.userAgent, pid) }

    override suspend fun postUserEnqueteAnswers(pid: String, body: UserEnqueteAnswersRequest) {
        call { api.postUserEnqueteAnswers(apiKey, appInfo.userAgent, pid, body) }
    }

    /** Runs [block], wrapping an error status in MaBaasApiInvalidStatusCodeException. */
    private suspend fun <T> call(block: suspend () -> T): T = try {
        block()
    } catch (e: HttpException) {
        Plank.dd("callApi failed")
        val errorResponse = runCatching {
            e.response()?.errorBody()?.source()?.let { moshi.adapter(UserInfoErrorResponse::class.java).fromJson(it) }
        }.getOrNull()
        throw errorResponse?.let { MaBaasApiInvalidStatusCodeException(it) } ?: MaBaasApiInvalidStatusCodeException(e)
    }
}
