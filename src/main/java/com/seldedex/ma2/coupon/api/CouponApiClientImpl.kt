/*
 * Implements the coupon client over a Retrofit service built once per instance. An OkHttp
 * interceptor adds the API key, the stage and, when present, the member PID to every request. Each
 * method routes through call, which turns HTTP errors into the SDK's exception using the coupon
 * error body.
 */
package com.seldedex.ma2.coupon.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.util.network.NetworkClientSettings
import com.seldedex.ma2.util.network.NetworkUtil
import com.seldedex.ma2.util.network.callBaasApi
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * CouponApi を使いクーポンの各種APIを提供するクラス.
 */
internal class CouponApiClientImpl(
    override val apiKey: String,
    override val developmentEnvironment: DevelopmentEnvironment,
    networkTimeoutTime: Int,
    private val pidProvider: () -> String?
) : CouponApiClient {

    /**
     * Resolved from the environment, and read once when api is built.
     */
    private val baseUrl: String get() = NetworkUtil.baseUrl("coupon", developmentEnvironment)

    /**
     * KotlinJsonAdapterFactory maps JSON onto the Kotlin data classes by reflection and honors
     * their default values; the same instance also parses error bodies.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /** 共通ヘッダー: APIキー、ステージ、(あれば) 会員の PID. */
    private val api = NetworkUtil.retrofit(
        baseUrl,
        moshi,
        NetworkUtil.okHttpClient(NetworkClientSettings(networkTimeoutTime)).newBuilder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().apply {
                    // header replaces any existing value of the same name instead of adding a
                    // second one.
                    header("X-Api-Key", apiKey)
                    header("X-Baas-Stage", developmentEnvironment.baasStage)
                    // Invoked on each request, so a PID obtained after the client was built is
                    // still sent; when there is no PID, the header is omitted.
                    pidProvider()?.let { header("X-Pid", it) }
                }.build())
            }.build()
    ).create(CouponApi::class.java)

    override suspend fun getCoupons(
        type: String, offset: Int?, limit: Int?, couponIds: String?, prizeIds: String?,
        categoryIds: String?, sort: String?, checkDate: String?
    ): CouponListResponse = call { api.getCoupons(type, offset, limit, couponIds, prizeIds, categoryIds, sort, checkDate) }

    override suspend fun getCategories(): CouponCategoryListResponse = call { api.getCategories() }

    override suspend fun useCoupon(couponId: Int, request: UseCouponRequest): CouponResponse =
        call { api.useCoupon(couponId, request) }

    override suspend fun getFavorites(checkDate: String?): CouponListResponse = call { api.getFavorites(checkDate) }

    override suspend fun addFavorite(couponId: Int): FavoriteResponse = call { api.addFavorite(couponId) }

    override suspend fun removeFavorite(couponId: Int): FavoriteResponse = call { api.removeFavorite(couponId) }

    /**
     * HTTP エラーは MaBaasApiInvalidStatusCodeException に包む (エラーボディが読めればその内容で). 失敗はすべてログに出す.
     */
    private suspend fun <T> call(block: suspend () -> T): T =
        callBaasApi({ body, _ -> moshi.adapter(CouponApiErrorResponse::class.java).fromJson(body) }, logIf = { true }, block)
}
