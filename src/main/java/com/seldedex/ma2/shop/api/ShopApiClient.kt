/*
 * Declares the shop backend in two layers. `ShopApiClient` takes Kotlin-friendly arguments, and
 * `ShopApi` is the Retrofit mapping onto paths, headers and queries. Every call sends the member
 * id as the X-Pid header. The only translation between the layers is the prefecture list, which
 * `ShopApi` takes as one comma-joined string. The data classes are the JSON bodies Moshi parses,
 * plus the error body that is completed after parsing.
 */
package com.seldedex.ma2.shop.api

import com.seldedex.ma2.util.network.MaBaasApiErrorResponse
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 店舗APIを提供するクライアント。失敗時は MaBaasApiInvalidStatusCodeException を投げる。
 */
internal interface ShopApiClient {
    /**
     * An empty list is sent as an empty `prefecture_codes` value.
     */
    suspend fun searchShopsByPrefecture(pid: String?, prefectureCodes: List<Int>): ShopListResponse

    suspend fun searchShopsNear(pid: String?, latitude: Double, longitude: Double): ShopListResponse

    suspend fun getFavoriteShops(pid: String?): ShopListResponse

    suspend fun addFavoriteShop(pid: String?, shopId: Int): FavoriteShopIdsResponse

    suspend fun removeFavoriteShop(pid: String?, shopId: Int): FavoriteShopIdsResponse
}

/**
 * Retrofit interface of the shop API.
 */
internal interface ShopApi {
    /**
     * `prefecture_codes` is one comma-separated string, e.g. [13, 14] is sent as "13,14".
     */
    @GET("shop/v1/shops")
    suspend fun searchShopsByPrefecture(@Header("X-Pid") pid: String?, @Query("prefecture_codes") prefectureCodes: String): ShopListResponse

    @GET("shop/v1/shops/near")
    suspend fun searchShopsNear(
        @Header("X-Pid") pid: String?,
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
    ): ShopListResponse

    @GET("shop/v1/favorites")
    suspend fun getFavoriteShops(@Header("X-Pid") pid: String?): ShopListResponse

    /**
     * PUT adds and DELETE removes the shop in the path; both answer with the member's whole
     * favorite id list after the change.
     */
    @PUT("shop/v1/favorites/{shopId}")
    suspend fun addFavoriteShop(@Header("X-Pid") pid: String?, @Path("shopId") shopId: Int): FavoriteShopIdsResponse

    @DELETE("shop/v1/favorites/{shopId}")
    suspend fun removeFavoriteShop(@Header("X-Pid") pid: String?, @Path("shopId") shopId: Int): FavoriteShopIdsResponse
}

/**
 * The shops come inside a `shops` object rather than as a bare JSON array.
 */
internal data class ShopListResponse(val shops: List<ShopResponse>)

/**
 * `distance` and `favorite` take their defaults when absent; per the `Shop` docs a distance is
 * present only for location searches.
 */
internal data class ShopResponse(
    val shopId: Int,
    val shopName: String,
    val prefectureCode: Int,
    val address: String?,
    val latitude: Double,
    val longitude: Double,
    val distance: Double? = null,
    val favorite: Boolean = false,
)

/**
 * The member's full set of favorite shop ids after the change.
 */
internal data class FavoriteShopIdsResponse(val shopIds: List<Int>)

/**
 * `statusCode` defaults to null; the implementation fills it from the HTTP status with a named
 * `copy`, so the field order here does not matter.
 */
internal data class ShopApiErrorResponse(
    override val errorCode: String?,
    override val errorMessage: String?,
    override val statusCode: Int? = null,
) : MaBaasApiErrorResponse
