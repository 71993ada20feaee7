package com.seldedex.ma2.notification.api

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

/**
 * NotificationApiを使用し通知の各種APIを提供するクラス。
 */
internal class NotificationApiClientImpl(
    developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int,
) : NotificationApiClient {

    companion object {
        private const val API_BASE_URL_SANDBOX = "https://notification-sandbox.example/"
        private const val API_BASE_URL_PRODUCTION = "https://notification.example/"
    }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_STAGING,
        DevelopmentEnvironment.SANDBOX_PRODUCTION -> API_BASE_URL_SANDBOX
        DevelopmentEnvironment.PUBLIC_STAGING,
        DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    private val notificationApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)))
        .build()
        .create(NotificationApi::class.java)

    override suspend fun registerDevice(pid: String?, request: RegisterDeviceRequest) =
        call { notificationApi.registerDevice(pid, request) }

    override suspend fun getHistories(deviceId: String?) = call { notificationApi.getHistories(deviceId) }

    override suspend fun getHistory(deviceId: String?, pushId: Int) = call { notificationApi.getHistory(pushId, deviceId) }

    override suspend fun deleteHistory(deviceId: String?, pushId: Int) = call { notificationApi.deleteHistory(pushId, deviceId) }

    /**
     * HTTP errors become MaBaasApiInvalidStatusCodeException, from the error body when it can be read.
     */
    private suspend fun <T> call(block: suspend () -> T): T {
        try {
            return block()
        } catch (t: HttpException) {
            Plank.dd("callApi failed")
            val errorResponse = runCatching {
                t.response()?.errorBody()?.source()?.let { moshi.adapter(NotificationApiErrorResponse::class.java).fromJson(it) }
            }.getOrNull()
            throw errorResponse?.let { MaBaasApiInvalidStatusCodeException(it.copy(statusCode = t.code())) }
                ?: MaBaasApiInvalidStatusCodeException(t)
        }
    }
}
