/*
 * Shows the favorite shop list. The deprecated companion factory forwards to the shop router, and
 * extras from the launch intent become the list fragment's arguments. A show-list analytics event
 * is sent each time the screen resumes.
 */
package com.seldedex.ma2.shop.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.seldedex.ma2.analytics.NautilusAnalytics
import com.seldedex.ma2.analytics.NautilusBasicAnalyticsEvent
import com.seldedex.ma2.shop.NautilusShop
import com.seldedex.ma2.shop.R
import com.seldedex.ma2.view.ktx.ActivityUtils

import kotlin.DeprecationLevel
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

/**
 *
 * お気に入り店舗検索機能を提供するActivity。
 */
class NautilusFavoriteShopActivity : AppCompatActivity() {

    companion object {
        /**
         * Kept only as a forwarder: the intent returned is the one the router builds from a bundle
         * created with no arguments.
         */
        @Deprecated(
            message = "Router経由の呼び出しに変更するため廃止します",
            replaceWith = ReplaceWith(
                "NautilusShop.router.routeFavoriteShopList(Context, NautilusFavoriteShopListNavParams.createBundle())"
            ),
            level = DeprecationLevel.WARNING
        )
        @JvmStatic
        fun createIntent(context: Context): Intent =
            NautilusShop.router.routeFavoriteShopList(context, NautilusFavoriteShopListNavParams.createBundle())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the module status check returns true, no layout or fragment is set up.
        if (ActivityUtils.checkModuleStatusOnActivityCreate(this)) return

        setContentView(R.layout.activity_nautilus_favorite_shop)
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.shop_container, NautilusFavoriteShopListFragment
                    .newInstance(intent.extras!!)
            )
            .commit()
    }

    /**
     * onResume fires on every return to the foreground, so the event is sent once per visit rather
     * than once per creation.
     */
    override fun onResume() {
        super.onResume()
        NautilusAnalytics.sendEvent(NautilusBasicAnalyticsEvent.ShowFavoriteStoreList())
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return super.onSupportNavigateUp()
    }
}
