/*
 * Defines the coupon models the SDK exposes and the enums that map backend codes onto them. Each
 * enum's of lookup scans its values for a matching code and returns null when nothing matches or
 * the input is null. CouponSortKey renders itself as the "key:order" text the coupon API expects.
 */
package com.seldedex.ma2.coupon

import com.seldedex.ma2.core.datetime.NautilusZonedDateTime
import java.net.URI

/**
 * クーポン情報(外部IF).
 */
data class Coupon(
    val couponId: Int,
    val couponType: CouponType?,
    val couponTitle: String?,
    val couponText: String?,
    val noticeText: String?,
    val couponImages: List<CouponImage>?,
    val couponCode: String?,
    val publishStartDateTime: NautilusZonedDateTime,
    val publishEndDateTime: NautilusZonedDateTime?,
    val useStartDateTime: NautilusZonedDateTime?,
    val useEndDateTime: NautilusZonedDateTime?,
    val couponUseDateTime: NautilusZonedDateTime?,
    val sortNumber: Int?,
    val useLimit: Int?,
    val maxSheet: Int?,
    val useCount: Int?,
    val exchangeId: Int?,
    val barcodeText: String?,
    val barcodeImageUrl: URI?,
    val useType: CouponUseType?,
    val isFavorited: Boolean?,
    val searchWord: String?,
    val categoryIds: List<Int>?
)

/**
 * クーポン画像.
 */
data class CouponImage(val imageUrl: String, val displayOrder: Int?)

/**
 * クーポン利用方法. USE: 利用ボタンで利用する, PRESENT: 画面提示のみ.
 */
enum class CouponUseType(val typeValue: Int) {
    PRESENT(0),
    USE(1);

    companion object {
        /**
         * For example, of(1) gives USE, while of(2) or of(null) gives null.
         */
        fun of(typeValue: Int?): CouponUseType? = values().firstOrNull { it.typeValue == typeValue }
    }
}

/**
 * クーポン種別: 取得元ごとの種別.
 */
enum class CouponType(val value: String) {
    /** 全顧客 */
    COMMON("common"),
    /** 個別顧客 */
    PRIVATE("private"),
    /** お気に入り店舗 */
    FAVORITE_SHOP("favorite_shop"),
    /** 景品 */
    PRIZE("prize");

    companion object {
        /**
         * Matches the lowercase code exactly, so "common" gives COMMON but "COMMON" gives null.
         */
        fun of(value: String?): CouponType? = values().firstOrNull { it.value == value }
    }
}

/**
 * クーポンカテゴリー.
 */
data class CouponCategory(
    val categoryId: Int,
    val categoryName: String,
    val categoryAlias: String?,
    val sortNumber: Int?
)

/**
 * クーポン取得時のソートキー. 左が優先.
 */
data class CouponSortKey(val keyName: KeyName, val order: Order) {
    /**
     * Each value is the backend field name that forms the left half of a sort key; for example,
     * SORT_NUMBER with DESCENDING becomes "sort_number:desc".
     */
    enum class KeyName(val value: String) {
        PUBLISH_START_DATE_TIME("publish_start_datetime"),
        PUBLISH_END_DATE_TIME("publish_end_datetime"),
        USE_START_DATE_TIME("use_start_datetime"),
        USE_END_DATE_TIME("use_end_datetime"),
        SORT_NUMBER("sort_number")
    }

    enum class Order(val value: String) {
        ASCENDING("asc"),
        DESCENDING("desc")
    }

    /** API 送信用の文字列 (例: "sort_number:asc"). */
    internal val queryValue: String get() = "${keyName.value}:${order.value}"
}

/**
 * 景品クーポンの識別情報 (クーポンIDと交換済ID).
 */
data class NautilusCouponIdInfo(val couponId: Int, val exchangeId: Int?)
