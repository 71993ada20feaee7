/*
 * Hosts FavoriteCouponListFragment in the container view. When the module is still uninitialized,
 * the application's forced restart is asked for instead and no layout is set.
 */
package com.seldedex.ma2.coupon.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.seldedex.ma2.config.NautilusConfig
import com.seldedex.ma2.core.NautilusApplicationInterface
import com.seldedex.ma2.core.NautilusModuleStatus
import com.seldedex.ma2.coupon.NautilusCoupon
import com.seldedex.ma2.coupon.NautilusCouponRouter
import com.seldedex.ma2.coupon.R
import kotlin.jvm.JvmStatic

/**
 * お気に入りクーポンリストアクティビティ.
 */
class FavoriteCouponListActivity : AppCompatActivity() {

    /**
     * 生成時の処理.
     *
     * @param savedInstanceState 前回のインスタンス状態
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the application does not implement NautilusApplicationInterface, nothing restarts,
        // but the early return still leaves the activity without content.
        if (NautilusConfig.moduleStatus === NautilusModuleStatus.UNINITIALIZED) {
            (application as? NautilusApplicationInterface)
                ?.onActivityForceRestart(this)
            return
        }

        setContentView(R.layout.activity_favorite_coupon_list)

        // コンテンツ(お気に入りクーポン一覧)表示
        supportFragmentManager.beginTransaction().also {
            // replace removes any fragment already in the container, so a recreated activity ends
            // up with one list fragment rather than two.
            it.replace(R.id.container, FavoriteCouponListFragment.newInstance())
        }.commit()
    }

    /**
     * ナビゲーションアップの処理.
     *
     * @returns アップを実行したかどうか
     */
    override fun onSupportNavigateUp(): Boolean {
        // Up closes this activity directly; the result of the super call is returned unchanged.
        finish()
        return super.onSupportNavigateUp()
    }

    companion object {
        /**
         * お気に入りクーポンリストアクティビティ用インテントの生成.
         *
         * @param context 呼び出し元のコンテキスト
         * @return お気に入りクーポンリストアクティビティ用インテント
         * @see NautilusCouponRouter.routeFavoriteCouponList
         */
        @Deprecated(
            "NautilusCouponRouter を使った実装に差し替えてください",
            ReplaceWith(
                "NautilusCoupon.router.routeFavoriteCouponList(context)",
                "com.seldedex.ma2.coupon.NautilusCoupon"
            )
        )
        /**
         * JvmStatic lets Java callers use createIntent without going through Companion.
         */
        @JvmStatic
        fun createIntent(context: Context): Intent =
            NautilusCoupon.router.routeFavoriteCouponList(context)
    }
}
