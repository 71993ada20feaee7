/*
 * Shows the paged coupon list, but only once the module is initialized. onCreate first checks
 * NautilusConfig.moduleStatus and, when it is UNINITIALIZED, notifies the application to restart
 * and stops. Otherwise it inflates the layout and puts a CommonCouponPagerFragment built from the
 * intent's extras into R.id.container, so the launch bundle decides what the pager shows. The
 * companion's createIntent overloads are deprecated and delegate to
 * NautilusCoupon.router.routeCouponListPager, either with no bundle or with one made by
 * CommonCouponPagerNavParams.createBundle from a category, id or alias.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.coupon.CouponCategory
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

/**
 * クーポン一覧(遷移用) Activity
 */
internal class CommonCouponListPagerActivity : AppCompatActivity() {

    /**
     * lifecycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass call comes before the status check so that it also runs on the
        // early-return path; Android requires it in every onCreate.
        super.onCreate(savedInstanceState)
        // モジュールが未初期化ならアプリケーションに強制再起動を通知する
        if (NautilusConfig.moduleStatus == NautilusModuleStatus.UNINITIALIZED) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            // Returning here skips the layout and the fragment. If the application does not
            // implement NautilusApplicationInterface, the as? cast yields null and nothing is
            // notified.
            return
        }
        setContentView(R.layout.activity_common_coupon_list)

        // Extras are passed through unchanged and may be null.
        val fragment = CommonCouponPagerFragment.newInstance(intent.extras)
        // Runs on every onCreate, including recreation after a configuration change, so a restored
        // fragment is replaced by a new one built from the same extras.
        supportFragmentManager.beginTransaction().also {
            it.replace(R.id.container, fragment)
            it.commit()
        }
    }

    /**
     * As in the list activity, Up finishes this screen rather than navigating to a parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        this.finish()
        return super.onSupportNavigateUp()
    }

    /**
     * Companionオブジェクト
     */
    companion object {
        /**
         * クーポンリスト intent 作成関数
         * @param context 起動元 context
         * @return Intent
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith("NautilusCoupon.router.routeCouponListPager(context)",
                "com.seldedex.ma2.coupon.NautilusCoupon"
            )
        )
        /**
         * This is the only overload that sends no bundle to the router.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent =
            NautilusCoupon.router.routeCouponListPager(context)

        /**
         * クーポンリスト intent 作成関数
         * @param context 起動元 context
         * @param categoryId クーポンカテゴリーID
         * @return Intent
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith("NautilusCoupon.router.routeCouponListPager(context, CommonCouponPagerNavParams.createBundle(categoryId))",
                "com.seldedex.ma2.coupon.NautilusCoupon",
                "com.seldedex.ma2.coupon.view.CommonCouponPagerNavParams"
            )
        )
        /**
         * Unlike the list activity's overloads, these parameters are non-null, so a bundle is
         * always built.
         */
        @JvmStatic
        fun createIntent(context: Context, categoryId: Int): Intent =
            NautilusCoupon.router.routeCouponListPager(context, CommonCouponPagerNavParams.createBundle(categoryId))


        /**
         * クーポンリスト intent 作成関数
         * @param context 起動元 context
         * @param category クーポンカテゴリー
         * @return Intent
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith("NautilusCoupon.router.routeCouponListPager(context, CommonCouponPagerNavParams.createBundle(category))",
                "com.seldedex.ma2.coupon.NautilusCoupon",
                "com.seldedex.ma2.coupon.view.CommonCouponPagerNavParams"
            )
        )
        @JvmStatic
        fun createIntent(context: Context, category: CouponCategory): Intent =
            NautilusCoupon.router.routeCouponListPager(context, CommonCouponPagerNavParams.createBundle(category))

        /**
         * クーポンリスト intent 作成関数
         * @param context 起動元 context
         * @param categoryAlias クーポンカテゴリーエイリアス
         * @return Intent
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith("NautilusCoupon.router.routeCouponListPager(context, CommonCouponPagerNavParams.createBundle(categoryAlias))",
                "com.seldedex.ma2.coupon.NautilusCoupon",
                "com.seldedex.ma2.coupon.view.CommonCouponPagerNavParams"
            )
        )
        @JvmStatic
        fun createIntent(context: Context, categoryAlias: String): Intent =
            NautilusCoupon.router.routeCouponListPager(context, CommonCouponPagerNavParams.createBundle(categoryAlias))



    }
}
