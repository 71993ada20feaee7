/*
 * Entry point of the shop features. Each suspend call sends the current `NautilusIdentify.pid`
 * through one shared API client and maps the response to the public `Shop` type. Errors from the
 * client are not caught here and reach the caller.
 */
package com.seldedex.ma2.shop

import android.location.Location
import com.seldedex.ma2.core.NautilusApp
import com.seldedex.ma2.identify.NautilusIdentify
import com.seldedex.ma2.shop.api.ShopApiClient
import com.seldedex.ma2.shop.api.ShopApiClientImpl
import com.seldedex.ma2.shop.api.ShopResponse

/**
 * 店舗機能：都道府県・現在地からの店舗検索、お気に入り店舗
 */
object NautilusShop {
    private const val NETWORK_TIMEOUT_TIME = 10

    /**
     * Builds intents for the shop screens.
     */
    val router = NautilusShopRouter()

    /**
     * Created on first use from `NautilusApp.nautilusConfig.environment`, so the config must be
     * set before the first shop call; later config changes do not reach the client.
     */
    private val apiClient: ShopApiClient by lazy {
        ShopApiClientImpl(NautilusApp.nautilusConfig.environment, NETWORK_TIMEOUT_TIME)
    }

    /** 指定の都道府県コードの店舗 */
    suspend fun searchShopsByPrefecture(prefectureCodes: List<Int>): List<Shop> =
        apiClient.searchShopsByPrefecture(NautilusIdentify.pid, prefectureCodes).shops.map { it.toShop() }

    /** location 付近の店舗（近い順） */
    suspend fun searchShopsNear(location: Location): List<Shop> =
        apiClient.searchShopsNear(NautilusIdentify.pid, location.latitude, location.longitude).shops.map { it.toShop() }

    /** 会員のお気に入り店舗 */
    suspend fun getFavoriteShops(): List<Shop> =
        apiClient.getFavoriteShops(NautilusIdentify.pid).shops.map { it.toShop() }

    /** お気に入りの登録・解除。登録後のお気に入り店舗IDを返す。 */
    suspend fun updateFavoriteShop(shopId: Int, favorite: Boolean): List<Int> =
        if (favorite) apiClient.addFavoriteShop(NautilusIdentify.pid, shopId).shopIds
        else apiClient.removeFavoriteShop(NautilusIdentify.pid, shopId).shopIds

    /**
     * Maps `distance` to `distanceMeters` and `favorite` to `isFavorite`; when the server omits
     * them they stay null and false.
     */
    private fun ShopResponse.toShop() =
        Shop(shopId, shopName, prefectureCode, address, latitude, longitude, distance, favorite)
}
