/*
 * Favorite list screen: gives the shared list base the coupons from getFavoriteCouponList, in the
 * order returned, each wrapped in CouponForView.
 */
package com.seldedex.ma2.coupon.view

import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R

/**
 * お気に入りクーポン一覧: サーバーに登録されたお気に入りを表示する.
 */
class FavoriteCouponListFragment : CouponListBaseFragment() {

    override val emptyTitleRes: Int = R.string.coupon_favorite_empty

    @Suppress("DEPRECATION")
    override suspend fun loadCoupons(): List<CouponForView> =
        NautilusCoupon.getFavoriteCouponList().map { CouponForView(it) }

    companion object {
        @JvmStatic
        fun newInstance(): FavoriteCouponListFragment = FavoriteCouponListFragment()
    }
}
