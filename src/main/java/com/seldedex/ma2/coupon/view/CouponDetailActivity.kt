/*
 * Shows a single coupon's detail. After the same module-initialization check as the list screens,
 * it inflates its layout and places a CouponDetailFragment built from the intent's extras into
 * R.id.container. The deprecated companion createIntent builds the detail bundle with
 * CouponDetailNavParams.createBundle and routes it through
 * NautilusCoupon.router.routeCouponDetail.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.coupon.CouponType
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.R
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

/**
 * クーポン詳細 Activity
 */
internal class CouponDetailActivity : AppCompatActivity() {

    /**
     * lifecycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // モジュールが未初期化ならアプリケーションに強制再起動を通知する
        if (NautilusConfig.moduleStatus == NautilusModuleStatus.UNINITIALIZED) {
            (application as? NautilusApplicationInterface)?.onActivityForceRestart(this)
            // The early return leaves the activity without content.
            return
        }
        setContentView(R.layout.activity_coupon_detail)
        supportFragmentManager.beginTransaction()
            .also {
                // extras!! throws a NullPointerException when the activity is started without
                // extras, so every launch must carry the bundle built for this screen.
                it.replace(R.id.container, CouponDetailFragment.newInstance(intent.extras!!))
                it.commit()
            }
    }


    companion object {

        /**
         * クーポン詳細 intent 作成関数
         * @param context 起動元
         * @param couponId クーポンID
         * @param couponType クーポン種別
         * @param exchangeId 交換済ID
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith("NautilusCoupon.router.routeCouponDetail(context, CouponDetailNavParams.createBundle(couponId, couponType))",
                "com.seldedex.ma2.coupon.NautilusCoupon",
                "com.seldedex.ma2.coupon.view.CouponDetailNavParams"
            )
        )
        /**
         * exchangeId defaults to null and is passed between couponId and couponType, the order in
         * which createBundle takes them here.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            couponId: Int,
            couponType: CouponType,
            exchangeId: Int? = null
        ): Intent =
            NautilusCoupon.router.routeCouponDetail(context, CouponDetailNavParams.createBundle(couponId, exchangeId, couponType))

    }
}
