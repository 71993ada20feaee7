/*
 * Implements `ShopApiClient` over Retrofit. At construction it builds Moshi with Kotlin
 * reflection, then a Retrofit service on the environment's "shop" base URL whose OkHttp client
 * uses the given timeout. Every method wraps its Retrofit call in `callBaasApi` with the shared
 * error parser, which turns a failed response into `ShopApiErrorResponse` carrying the HTTP
 * status. Apart from joining prefecture codes, each method forwards its arguments unchanged.
 */
package com.seldedex.ma2.shop.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.BufferedSource

/**
 * ShopApiを使用し店舗の各種APIを提供するクラス。
 */
internal class ShopApiClientImpl(
    developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int,
) : ShopApiClient {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = NetworkUtil.baseUrl("shop", developmentEnvironment)

    private val shopApi = NetworkUtil.retrofit(baseUrl, moshi, NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)))
        .create(ShopApi::class.java)

    /**
     * Parses a failed call's body and stamps it with the HTTP status; yields null when the body is
     * JSON null.
     */
    private val errorResponse = { body: BufferedSource, statusCode: Int ->
        moshi.adapter(ShopApiErrorResponse::class.java).fromJson(body)?.copy(statusCode = statusCode)
    }

    /**
     * Joins the codes with commas, e.g. [1, 27] becomes "1,27" and an empty list becomes "".
     */
    override suspend fun searchShopsByPrefecture(pid: String?, prefectureCodes: List<Int>) =
        callBaasApi(errorResponse) { shopApi.searchShopsByPrefecture(pid, prefectureCodes.joinToString(",")) }

    override suspend fun searchShopsNear(pid: String?, latitude: Double, longitude: Double) =
        callBaasApi(errorResponse) { shopApi.searchShopsNear(pid, latitude, longitude) }

    override suspend fun getFavoriteShops(pid: String?) = callBaasApi(errorResponse) { shopApi.getFavoriteShops(pid) }

    override suspend fun addFavoriteShop(pid: String?, shopId: Int) =
        callBaasApi(errorResponse) { shopApi.addFavoriteShop(pid, shopId) }

    override suspend fun removeFavoriteShop(pid: String?, shopId: Int) =
        callBaasApi(errorResponse) { shopApi.removeFavoriteShop(pid, shopId) }
}
