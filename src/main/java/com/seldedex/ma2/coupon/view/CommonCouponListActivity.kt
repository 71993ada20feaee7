/*
 * Shows the coupon list by hosting a CommonCouponSingleFragment inside FragmentContainerActivity,
 * which supplies the container id through setupFragment. The launching intent's extras are passed
 * to the fragment unchanged, so the bundle the router put into the intent decides which category
 * is listed. The companion's three createIntent overloads are deprecated wrappers. Each turns a
 * category, category id or alias into a bundle with CommonCouponSingleNavParams.createBundle and
 * hands it to NautilusCoupon.router.routeCouponList.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentManager
import com.seldedex.ma2.coupon.CouponCategory
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.view.inner.FragmentContainerActivity
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

/**
 * クーポン一覧(遷移用) Activity
 *
 * @seealso com.seldedex.ma2.coupon.view.CommonCouponSingleNavParams
 * @seealso CommonCouponSingleFragment
 */
internal class CommonCouponListActivity : FragmentContainerActivity() {

    /**
     * Up navigation closes this activity instead of moving to a declared parent; finish() runs
     * first and the superclass result is still returned.
     */
    override fun onSupportNavigateUp(): Boolean {
        this.finish()
        return super.onSupportNavigateUp()
    }

    /**
     * FragmentContainerActivity
     */
    override fun setupFragment(id: Int, fragmentManager: FragmentManager) {

        // intent.extras is null when the intent carries no extras, and it is passed through as is.
        val fragment = CommonCouponSingleFragment.newInstance(intent.extras)
        supportFragmentManager.beginTransaction()
            .apply {
                // replace removes any fragment already in the container with that id, so a second
                // call to setupFragment swaps in a new fragment rather than stacking one on top.
                replace(id, fragment)
                // commit only schedules the transaction; the fragment is attached later on the
                // main thread, not before this method returns.
                commit()
            }
    }

    /**
     * Companionオブジェクト
     */
    companion object {
        /**
         * クーポンリスト intent 作成関数
         * @param context 起動元 context
         * @param category クーポンカテゴリー
         * @return Intent
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith("NautilusCoupon.router.routeCouponList(context, category?.let { CommonCouponSingleNavParams.createBundle(it) })",
                "com.seldedex.ma2.coupon.NautilusCoupon",
                "com.seldedex.ma2.coupon.view.CommonCouponSingleNavParams"
            )
        )
        /**
         * A null category passes null instead of a bundle to the router.
         */
        @JvmStatic
        fun createIntent(context: Context, category: CouponCategory?): Intent =
            NautilusCoupon.router.routeCouponList(
                context,
                category?.let { CommonCouponSingleNavParams.createBundle(category) }

            )


        /**
         * クーポンリスト intent 作成関数
         * @param context 起動元 context
         * @param categoryId クーポンカテゴリーID
         * @return Intent
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith("NautilusCoupon.router.routeCouponList(context, categoryId?.let { CommonCouponSingleNavParams.createBundle(it) })",
                "com.seldedex.ma2.coupon.NautilusCoupon",
                "com.seldedex.ma2.coupon.view.CommonCouponSingleNavParams"
            )
        )
        /**
         * Same delegation keyed by numeric id; a null id again means no bundle.
         */
        @JvmStatic
        fun createIntent(context: Context, categoryId: Int?): Intent =
            NautilusCoupon.router.routeCouponList(
                context,
                categoryId?.let { CommonCouponSingleNavParams.createBundle(categoryId) }
            )


        /**
         * クーポンリスト intent 作成関数
         * @param context 起動元 context
         * @param categoryAlias クーポンカテゴリーエイリアス
         * @return Intent
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith("NautilusCoupon.router.routeCouponList(context, categoryAlias?.let { CommonCouponSingleNavParams.createBundle(it) })",
                "com.seldedex.ma2.coupon.NautilusCoupon",
                "com.seldedex.ma2.coupon.view.CommonCouponSingleNavParams"
            )
        )
        /**
         * Alias form; a null alias likewise yields no bundle.
         */
        @JvmStatic
        fun createIntent(context: Context, categoryAlias: String?): Intent =
            NautilusCoupon.router.routeCouponList(
                context,
                categoryAlias?.let { CommonCouponSingleNavParams.createBundle(categoryAlias) }
            )
    }
}
