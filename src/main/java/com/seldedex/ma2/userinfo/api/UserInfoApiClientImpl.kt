/*
 * Implements UserInfoApiClient on a Retrofit proxy that each instance builds once, with a
 * reflective Moshi adapter and an OkHttp client configured with a 30-second setting. Every call
 * goes through callBaasApi with a parser for the backend's error bodies. The constructor does all
 * this setup, which is why NautilusUserInfo caches one instance.
 */
package com.seldedex.ma2.userinfo.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.core.NautilusAppInfo
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource

/**
 * UserInfoApiClient over Retrofit.
 */
internal class UserInfoApiClientImpl(
    private val apiKey: String,
    developmentEnvironment: DevelopmentEnvironment,
    private val appInfo: NautilusAppInfo
) : UserInfoApiClient {

    companion object {
        private const val TIMEOUT_SECONDS = 30
    }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = NetworkUtil.baseUrl("userinfo", developmentEnvironment)

    private val api = NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(TIMEOUT_SECONDS)))
        .create(UserInfoApi::class.java)

    /**
     * Ignores its Int argument and parses the error body as UserInfoErrorResponse for callBaasApi.
     */
    private val errorResponse = { body: BufferedSource, _: Int -> moshi.adapter(UserInfoErrorResponse::class.java).fromJson(body) }

    override suspend fun getUserAttribute(pid: String) =
        callBaasApi(errorResponse) { api.getUserAttribute(apiKey, appInfo.userAgent, pid) }

    /**
     * A block body, so the UserInfoResultResponse is discarded and the method returns Unit, as the
     * interface declares.
     */
    override suspend fun putUserAttribute(pid: String, body: UserAttributeBody) {
        callBaasApi(errorResponse) { api.putUserAttribute(apiKey, appInfo.userAgent, pid, body) }
    }

    override suspend fun getUserEnquetes(pid: String) =
        callBaasApi(errorResponse) { api.getUserEnquetes(apiKey, appInfo.userAgent, pid) }

    override suspend fun postUserEnqueteAnswers(pid: String, body: UserEnqueteAnswersRequest) {
        callBaasApi(errorResponse) { api.postUserEnqueteAnswers(apiKey, appInfo.userAgent, pid, body) }
    }
}
