/*
 * Gives the shared list screen the coupons of one category, or of every category when the
 * arguments name none. loadCoupons turns an alias into an id through the category list when no id
 * is given. It then asks couponForViewListBlock for all matching coupons sorted by LIST_SORT_KEY,
 * with server time as the check time.
 */
package com.seldedex.ma2.coupon.view

import android.os.Bundle
import com.seldedex.ma2.coupon.CouponSortKey
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import com.seldedex.ma2.coupon.couponForViewListBlock
import com.seldedex.ma2.server_time.NautilusServerTime
import kotlinx.coroutines.coroutineScope

/**
 * クーポン一覧 (1カテゴリー、指定が無ければ全カテゴリー): 全顧客・個別・お気に入り店舗・景品の
 * クーポンをまとめ、設定のアプリ内ソートで並べる.
 */
class CommonCouponSingleFragment : CouponListBaseFragment() {

    override val emptyTitleRes: Int = R.string.coupon_list_empty

    @Suppress("DEPRECATION")
    override suspend fun loadCoupons(): List<CouponForView> {
        val alias = CommonCouponSingleNavParams.categoryAlias(arguments)
        // An id in the arguments wins; the alias costs a category list fetch and is looked up only
        // when the id is absent.
        val categoryId = CommonCouponSingleNavParams.categoryId(arguments)
            ?: alias?.let { NautilusCoupon.getCouponCategoryList().firstOrNull { it.categoryAlias == alias }?.categoryId }
        // 不明なエイリアスのカテゴリーにはクーポンが無い
        if (categoryId == null && alias != null) return emptyList()
        return coroutineScope {
            // A null categoryId passes a null categoryIdList, which is the all-categories case the
            // pager uses for its single page.
            couponForViewListBlock(
                sortKeys = listOf(LIST_SORT_KEY),
                offset = null,
                limit = null,
                useCache = false,
                couponIdList = null,
                categoryIdList = categoryId?.let { listOf(it) },
                checkDatetime = NautilusServerTime.now(),
                prizeCouponIdList = null
            )
        }
    }

    companion object {
        /** 一覧の並び: 公開開始日時の新しい順. */
        private val LIST_SORT_KEY = CouponSortKey(CouponSortKey.KeyName.PUBLISH_START_DATE_TIME, CouponSortKey.Order.DESCENDING)

        /** @param bundle [CommonCouponSingleNavParams] のバンドル (null は全カテゴリー) */
        @JvmStatic
        fun newInstance(bundle: Bundle?): CommonCouponSingleFragment =
            CommonCouponSingleFragment().apply { arguments = bundle }
    }
}
