package com.seldedex.ma2.shop.api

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
 * ShopApiを使用し店舗の各種APIを提供するクラス。
 */
internal class ShopApiClientImpl(
    developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int,
) : ShopApiClient {

    companion object {
        private const val API_BASE_URL_SANDBOX = "https://shop-sandbox.example/"
        private const val API_BASE_URL_PRODUCTION = "https://shop.example/"
    }

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    private val baseUrl = when (developmentEnvironment) {
        DevelopmentEnvironment.SANDBOX_STAGING,
        DevelopmentEnvironment.SANDBOX_PRODUCTION -> API_BASE_URL_SANDBOX
        DevelopmentEnvironment.PUBLIC_STAGING,
        DevelopmentEnvironment.PUBLIC_PRODUCTION -> API_BASE_URL_PRODUCTION
    }

    private val shopApi = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .client(NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)))
        .build()
        .create(ShopApi::class.java)

    override suspend fun searchShopsByPrefecture(pid: String?, prefectureCodes: List<Int>) =
        call { shopApi.searchShopsByPrefecture(pid, prefectureCodes.joinToString(",")) }

    override suspend fun searchShopsNear(pid: String?, latitude: Double, longitude: Double) =
        call { shopApi.searchShopsNear(pid, latitude, longitude) }

    override suspend fun getFavoriteShops(pid: String?) = call { shopApi.getFavoriteShops(pid) }

    override suspend fun addFavoriteShop(pid: String?, shopId: Int) = call { shopApi.addFavoriteShop(pid, shopId) }

    override suspend fun removeFavoriteShop(pid: String?, shopId: Int) = call { shopApi.removeFavoriteShop(pid, shopId) }

    /**
     * HTTP errors become MaBaasApiInvalidStatusCodeException, from the error body when it can be read.
     */
    private suspend fun <T> call(block: suspend () -> T): T {
        try {
            return block()
        } catch (t: HttpException) {
            Plank.dd("callApi failed")
            val errorResponse = runCatching {
                t.response()?.errorBody()?.source()?.let { moshi.adapter(ShopApiErrorResponse::class.java).fromJson(it) }
            }.getOrNull()
            throw errorResponse?.let { MaBaasApiInvalidStatusCodeException(it.copy(statusCode = t.code())) }
                ?: MaBaasApiInvalidStatusCodeException(t)
        }
    }
}
