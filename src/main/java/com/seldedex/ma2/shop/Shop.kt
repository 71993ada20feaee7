package com.seldedex.ma2.shop

/**
 * 店舗
 * @property distanceMeters 位置検索の時の検索地点からの距離(m)。それ以外は null
 */
data class Shop(
    val shopId: Int,
    val shopName: String,
    val prefectureCode: Int,
    val address: String?,
    val latitude: Double,
    val longitude: Double,
    val distanceMeters: Double?,
    val isFavorite: Boolean,
)
