/*
 * Declares the coupon backend's endpoints twice. CouponApi carries the Retrofit annotations for
 * paths, query parameters and bodies, while CouponApiClient is the plain interface the module
 * calls, which lets an implementation add headers and error handling around each call. The data
 * classes are the JSON shapes exchanged, and fields with defaults may be absent from the JSON.
 */
package com.seldedex.ma2.coupon.api

import com.seldedex.ma2.core.DevelopmentEnvironment
import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * クーポンAPIクライアント. 会員の PID はヘッダー X-Pid で送る.
 */
internal interface CouponApiClient {
    val apiKey: String
    val developmentEnvironment: DevelopmentEnvironment

    /**
     * 種別 [type] のクーポン一覧. [couponIds] は "1,2", [prizeIds] は "couponId:exchangeId,...",
     * [sort] は "key:asc,key:desc" 形式.
     */
    suspend fun getCoupons(
        type: String,
        offset: Int?,
        limit: Int?,
        couponIds: String?,
        prizeIds: String?,
        categoryIds: String?,
        sort: String?,
        checkDate: String?
    ): CouponListResponse

    suspend fun getCategories(): CouponCategoryListResponse

    suspend fun useCoupon(couponId: Int, request: UseCouponRequest): CouponResponse

    /**
     * Returns the same list shape as getCoupons.
     */
    suspend fun getFavorites(checkDate: String?): CouponListResponse

    suspend fun addFavorite(couponId: Int): FavoriteResponse

    suspend fun removeFavorite(couponId: Int): FavoriteResponse
}

/**
 * Retrofit のクーポンAPI定義 (共通ヘッダーは CouponApiClientImpl が付ける).
 */
internal interface CouponApi {
    /**
     * Retrofit leaves null query arguments out of the URL, so every filter here is optional.
     */
    @GET("coupon/v1/coupons")
    suspend fun getCoupons(
        @Query("type") type: String,
        @Query("offset") offset: Int?,
        @Query("limit") limit: Int?,
        @Query("coupon_ids") couponIds: String?,
        @Query("prize_ids") prizeIds: String?,
        @Query("category_ids") categoryIds: String?,
        @Query("sort") sort: String?,
        @Query("check_date") checkDate: String?
    ): CouponListResponse

    @GET("coupon/v1/categories")
    suspend fun getCategories(): CouponCategoryListResponse

    /**
     * The coupon id goes in the path, and the type and exchange id go in the JSON body.
     */
    @POST("coupon/v1/coupons/{couponId}/use")
    suspend fun useCoupon(
        @Path("couponId") couponId: Int,
        @Body body: UseCouponRequest
    ): CouponResponse

    /**
     * The module sends the server-time string as checkDate.
     */
    @GET("coupon/v1/favorites")
    suspend fun getFavorites(
        @Query("check_date") checkDate: String?
    ): CouponListResponse

    /**
     * Adding and removing share one path and differ only by HTTP method; both answer with the
     * resulting favorite state.
     */
    @POST("coupon/v1/favorites/{couponId}")
    suspend fun addFavorite(
        @Path("couponId") couponId: Int
    ): FavoriteResponse

    @DELETE("coupon/v1/favorites/{couponId}")
    suspend fun removeFavorite(
        @Path("couponId") couponId: Int
    ): FavoriteResponse
}

/** サーバーが返すクーポン1件 (日時は ISO-8601 オフセット付き文字列). */
internal data class CouponData(
    val couponId: Int?,
    val couponType: String?,
    val title: String? = null,
    val text: String? = null,
    val noticeText: String? = null,
    val images: List<CouponImageData>? = null,
    val couponCode: String? = null,
    val publishStartDatetime: String?,
    val publishEndDatetime: String? = null,
    val useStartDatetime: String? = null,
    val useEndDatetime: String? = null,
    val useDatetime: String? = null,
    val sortNumber: Int? = null,
    val useLimit: Int? = null,
    val maxSheet: Int? = null,
    val useCount: Int? = null,
    val exchangeId: Int? = null,
    val barcodeText: String? = null,
    val barcodeImageUrl: String? = null,
    val useType: Int? = null,
    val isFavorited: Boolean? = null,
    val searchWord: String? = null,
    val categoryIds: List<Int>? = null
)

/**
 * displayOrder may be missing, and the converter then places the image last.
 */
internal data class CouponImageData(val imageUrl: String, val displayOrder: Int? = null)

internal data class CouponListResponse(val coupons: List<CouponData>)

internal data class CouponResponse(val coupon: CouponData)

internal data class CouponCategoryData(val categoryId: Int, val categoryName: String, val categoryAlias: String? = null, val sortNumber: Int? = null)

internal data class CouponCategoryListResponse(val categories: List<CouponCategoryData>)

internal data class UseCouponRequest(val couponType: String, val exchangeId: Int?)

/**
 * couponId echoes the coupon acted on; the module reads only isFavorited.
 */
internal data class FavoriteResponse(val couponId: Int, val isFavorited: Boolean)

/**
 * The error body shape that the client implementation parses when a call fails with an HTTP error.
 */
internal data class CouponApiErrorResponse(override val errorCode: String?, override val errorMessage: String?) : MaBaasApiErrorResponse
