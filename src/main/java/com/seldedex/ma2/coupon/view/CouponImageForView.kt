package com.seldedex.ma2.coupon.view

import com.seldedex.ma2.coupon.CouponImage

/**
 * クーポン画像 表示用.
 */
data class CouponImageForView(private val _original: CouponImage) {
    /** 画像URL. */
    val imageUrl: String = _original.imageUrl

    /** 表示順. */
    val displayOrder: Int? = _original.displayOrder
}
