/*
 * Writes and reads the detail screen's arguments: the coupon id, an optional exchange id and the
 * coupon type stored by enum name. Missing keys fall back: couponId gives 0 because Bundle.getInt
 * does, exchangeId gives null through containsKey, and couponType gives COMMON.
 */
package com.seldedex.ma2.coupon.view

import android.os.Bundle
import com.seldedex.ma2.coupon.CouponType

/**
 * クーポン詳細画面の遷移パラメーター: クーポンID、種別、(景品クーポンの) 交換済ID.
 */
object CouponDetailNavParams {
    internal const val KEY_COUPON_ID = "coupon_id"
    internal const val KEY_EXCHANGE_ID = "coupon_exchange_id"
    internal const val KEY_COUPON_TYPE = "coupon_type"

    @JvmStatic
    fun createBundle(couponId: Int, exchangeId: Int?, couponType: CouponType): Bundle = Bundle().apply {
        putInt(KEY_COUPON_ID, couponId)
        exchangeId?.let { putInt(KEY_EXCHANGE_ID, it) }
        // Stored by name. couponType needs an exact name match, so an unknown or renamed constant
        // reads back as COMMON.
        putString(KEY_COUPON_TYPE, couponType.name)
    }

    @JvmStatic
    fun createBundle(couponId: Int, couponType: CouponType): Bundle = createBundle(couponId, null, couponType)

    internal fun couponId(bundle: Bundle): Int = bundle.getInt(KEY_COUPON_ID)

    internal fun exchangeId(bundle: Bundle): Int? =
        bundle.takeIf { it.containsKey(KEY_EXCHANGE_ID) }?.getInt(KEY_EXCHANGE_ID)

    /** 種別 (無い・不明なら COMMON). */
    internal fun couponType(bundle: Bundle): CouponType =
        bundle.getString(KEY_COUPON_TYPE)?.let { name -> CouponType.values().firstOrNull { it.name == name } } ?: CouponType.COMMON
}
