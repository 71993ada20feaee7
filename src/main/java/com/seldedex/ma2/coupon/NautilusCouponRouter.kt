/*
 * Builds explicit intents for the coupon screens, which callers then start. Every route goes
 * through intent, which targets the activity class and adds the bundle's extras when one is given,
 * so a null bundle yields an intent with no extras. The constructor is internal, so apps reach the
 * router through NautilusCoupon.router.
 */
package com.seldedex.ma2.coupon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.seldedex.ma2.coupon.view.CommonCouponListActivity
import com.seldedex.ma2.coupon.view.CommonCouponListPagerActivity
import com.seldedex.ma2.coupon.view.CouponDetailActivity
import com.seldedex.ma2.coupon.view.FavoriteCouponListActivity

/**
 * クーポン画面への遷移 Intent を作る. bundle は各画面の NavParams.createBundle で作る.
 */
class NautilusCouponRouter internal constructor() {

    /** クーポン一覧 (単一カテゴリー). bundle: CommonCouponSingleNavParams, null は全カテゴリー. */
    fun routeCouponList(context: Context, bundle: Bundle? = null): Intent =
        intent(context, CommonCouponListActivity::class.java, bundle)

    /** カテゴリーごとのページで見せるクーポン一覧. bundle: CommonCouponPagerNavParams (最初に開くカテゴリー). */
    fun routeCouponListPager(context: Context, bundle: Bundle? = null): Intent =
        intent(context, CommonCouponListPagerActivity::class.java, bundle)

    /** クーポン詳細. bundle: CouponDetailNavParams. */
    fun routeCouponDetail(context: Context, bundle: Bundle): Intent =
        intent(context, CouponDetailActivity::class.java, bundle)

    /** お気に入りクーポン一覧. */
    fun routeFavoriteCouponList(context: Context): Intent =
        intent(context, FavoriteCouponListActivity::class.java, null)

    /**
     * Routes that need parameters pass the bundle built by each screen's NavParams; only the
     * detail route requires one.
     */
    private fun intent(context: Context, activity: Class<*>, bundle: Bundle?): Intent =
        Intent(context, activity).apply { bundle?.let { putExtras(it) } }
}
