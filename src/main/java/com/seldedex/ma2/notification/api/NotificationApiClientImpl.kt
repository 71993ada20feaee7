/*
 * Implements `NotificationApiClient` over Retrofit. At construction it builds a Moshi instance
 * with the Kotlin reflection adapter, then a Retrofit service for the environment's "notification"
 * base URL on an OkHttp client that uses the given timeout. Every method runs its Retrofit call
 * inside `callBaasApi` and hands it `errorResponse`, so failed calls are turned into
 * `NotificationApiErrorResponse` values the same way throughout.
 */
package com.seldedex.ma2.notification.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource

/**
 * NotificationApiを使用し通知の各種APIを提供するクラス。
 */
internal class NotificationApiClientImpl(
    developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int,
) : NotificationApiClient {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = NetworkUtil.baseUrl("notification", developmentEnvironment)

    private val notificationApi = NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)))
        .create(NotificationApi::class.java)

    /**
     * Parses a failed call's body into `NotificationApiErrorResponse` and stamps it with the HTTP
     * status; yields null when the body parses to JSON null.
     */
    private val errorResponse = { body: BufferedSource, statusCode: Int ->
        moshi.adapter(NotificationApiErrorResponse::class.java).fromJson(body)?.copy(statusCode = statusCode)
    }

    override suspend fun registerDevice(pid: String?, request: RegisterDeviceRequest) =
        callBaasApi(errorResponse) { notificationApi.registerDevice(pid, request) }

    override suspend fun getHistories(deviceId: String?) =
        callBaasApi(errorResponse) { notificationApi.getHistories(deviceId) }

    /**
     * The argument order is swapped here because the Retrofit method takes the path's `pushId`
     * before `deviceId`.
     */
    override suspend fun getHistory(deviceId: String?, pushId: Int) =
        callBaasApi(errorResponse) { notificationApi.getHistory(pushId, deviceId) }

    override suspend fun deleteHistory(deviceId: String?, pushId: Int) =
        callBaasApi(errorResponse) { notificationApi.deleteHistory(pushId, deviceId) }
}
