/*
 * Builds the pager's arguments by passing each overload on to CommonCouponSingleNavParams, so the
 * pager and its pages read one bundle format with the same readers.
 */
package com.seldedex.ma2.coupon.view

import android.os.Bundle
import com.seldedex.ma2.coupon.CouponCategory

/**
 * カテゴリーごとのクーポン一覧画面の遷移パラメーター: 最初に開くカテゴリー (ID かエイリアス).
 * キーは [CommonCouponSingleNavParams] と同じ.
 */
object CommonCouponPagerNavParams {

    @JvmStatic
    fun createBundle(category: CouponCategory): Bundle = CommonCouponSingleNavParams.createBundle(category)

    @JvmStatic
    fun createBundle(categoryId: Int): Bundle = CommonCouponSingleNavParams.createBundle(categoryId)

    @JvmStatic
    fun createBundle(categoryAlias: String): Bundle = CommonCouponSingleNavParams.createBundle(categoryAlias)
}
